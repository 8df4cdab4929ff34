/*
 * Callback with a single method, which JSUtil.finish invokes when one was given.
 */
package com.quarivel.util;

public interface CheckFinished {
     public void finished() ;
}
