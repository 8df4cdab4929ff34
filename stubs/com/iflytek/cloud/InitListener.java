/* Stand-in for the cloud speech SDK's init listener; the app passes none. */
package com.iflytek.cloud;

public interface InitListener {
}
