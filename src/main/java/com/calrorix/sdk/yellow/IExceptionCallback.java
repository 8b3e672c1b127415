/*
 * Lets a caller be handed a Throwable through onException.
 */
package com.calrorix.sdk.yellow;

/** 回调中的异常通知 */
public interface IExceptionCallback {

    void onException(Throwable t);
}
