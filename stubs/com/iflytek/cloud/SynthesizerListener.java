/* Stand-in for the cloud speech SDK's synthesis listener; the app passes none. */
package com.iflytek.cloud;

public interface SynthesizerListener {
}
