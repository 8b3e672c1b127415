/*
 * Delivers the outcome of a multi-number lookup: a full map, a partial map of the entries that
 * were obtained, or a failure that carries no details.
 */
package com.calrorix.sdk.yellow;

import com.calrorix.sdk.yellow.entry.NumAllInfoItem;

import java.util.HashMap;

/**
 * 网络请求返回的黄页列表信息回调，回调信息包括黄页号码对应的回话信息
 */
public interface IListCallback extends IExceptionCallback {

    void onSuccess(HashMap<String, NumAllInfoItem> map);

    void onPartSuccess(HashMap<String, NumAllInfoItem> map);

    void onFail();
}
