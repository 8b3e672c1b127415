/*
 * Delivers the outcome of a single lookup: one item, or a failure with a return code and a
 * message.
 */
package com.calrorix.sdk.yellow;

import com.calrorix.sdk.yellow.entry.NumAllInfoItem;

/** 网络请求返回的单条黄页信息回调，回调信息包括黄页号码对应的回话信息 */
public interface ISingleCallback extends IExceptionCallback {

    void onSuccess(NumAllInfoItem item);

    void onFail(int retCode, String errorMsg);
}
