package com.calrorix.separation;

import android.content.Context;
import android.os.Bundle;

import com.calrorix.number.utils.LogUtil;
import com.calrorix.number.utils.TedLog;
import com.calrorix.sdk.yellow.IListCallback;
import com.calrorix.sdk.yellow.ISingleCallback;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.entry.RequestData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import number.engine.NumberEngineManager;

import kotlin.Pair;

/**
 * 黄页引擎，对外提供标记，纠错，获取用户信息等功能，独立分离的数据层模块
 */
@SuppressWarnings("all")
public class YellowPageEngine {

    public static boolean DEBUG;
    private static final String TAG = "YellowPageEngine";

    /**
     * The instance is created when InstanceHolder is first loaded; class initialisation runs only
     * once, so concurrent first calls get the same object.
     */
    public static YellowPageEngine getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 获取列表数据
     *
     * @param requestDataList 请求参数数组
     * @param iListCallback 结果回调
     */
    public void asyncGetItemList(List<RequestData> requestDataList, IListCallback iListCallback) {
        // The list and callback go to NumberEngineManager unchanged; results arrive through
        // iListCallback.
        NumberEngineManager.INSTANCE.getItemListAsync(requestDataList, iListCallback);
    }

    /**
     * 清空所有数据
     */
    public void clear() {
        NumberEngineManager.INSTANCE.clear();
    }

    /**
     * 纠正号码类别
     *
     * @param number 号码
     * @param oldMark 原标记
     * @param newMark 新标记
     * @param contactInfo 联系信息
     * @param supplier 号码商
     */
    public void correctMark(String number, String oldMark, String newMark, String contactInfo, int supplier) {
        NumberEngineManager.INSTANCE.correctMark(number, oldMark, newMark, contactInfo, supplier);
    }

    /**
     * 纠正号码名称
     *
     * @param number 号码
     * @param newName 新名称
     * @param oldName 原始名称
     * @param remark 备注
     * @param contactInfo 联系信息
     */
    public void correctName(String number, String newName, String oldName, String remark, String contactInfo, int supplier) {
        NumberEngineManager.INSTANCE.correctName(number, newName, oldName, remark, contactInfo, supplier);
    }

    /**
     * 获取号码名称
     *
     * @param context 上下文
     * @param requestData 请求参数
     * @return 返回用户信息
     */
    public NumAllInfoItem getNumInfo(Context context, RequestData requestData) {
        // Delegates with network set to false.
        return getNumInfo(context, requestData, false);
    }

    /**
     * 异步接口，获取用户信息
     *
     * @param requestData 请求参数
     * @param isSync 是否同步
     * @param packageName 包名
     * @param singleCallback 结果回调
     * @return 用户信息
     */
    public NumAllInfoItem getNumInfoAsync(RequestData requestData, boolean isSync, String packageName, ISingleCallback singleCallback) {
        TedLog.d(TAG, "getNumInfoFromMemCache");
        return NumberEngineManager.INSTANCE.getNumInfoAsync(requestData, isSync, singleCallback);
    }

    /**
     * 获取所有的供应商信息
     *
     * @return 供应商信息列表
     */
    public Bundle getNumberSupplierInfo() {
        Map<Integer, Pair<String, String>> data = NumberEngineManager.INSTANCE.getNumberSupplierInfo();
        // A null map from the engine gives null; an empty map gives an empty Bundle.
        if (null != data) {
            Bundle bundle = new Bundle();
            Iterator<Map.Entry<Integer, Pair<String, String>>> iterator = data.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Pair<String, String>> next = iterator.next();
                // Each entry becomes a string key with a two-element array, e.g. key 7 with ("a",
                // "b") is stored as "7" mapped to {"a", "b"}.
                String key = String.valueOf(next.getKey());
                Pair<String, String> value = next.getValue();
                bundle.putStringArray(key, new String[] {value.getFirst(), value.getSecond()});
            }
            return bundle;
        }
        return null;
    }

    /**
     * 获取系统类别标记
     *
     * @return 系统标记列表
     */
    public List<String> getSystemMarkClassifies() {
        return NumberEngineManager.INSTANCE.getCategories();
    }

    /**
     * 标记号码
     *
     * @param phoneNumber 号码
     * @param category 类别
     * @param markType 标记类型
     * @param duration 时长
     */
    public void markNumber(String phoneNumber, String category, int markType, int duration) {
        // This overload always passes 0 as showEnumSource.
        NumberEngineManager.INSTANCE.markNumber(phoneNumber, category, markType, duration, 0);
    }

    /**
     * 在线标记可疑网址，当前仅输出日志
     *
     * @param number 号码
     * @param arrayList 可疑信息列表
     */
    public void markSpamUrlOnline(String number, ArrayList<String> arrayList) {
        LogUtil.i(TAG, "markSpamUrlOnline");
    }

    /**
     * 重新尝试同步Correct表
     */
    public void retryFailedCorrectList() {
        NumberEngineManager.INSTANCE.retryFailedCorrectList();
    }

    /**
     * 重新尝试同步CorrectMark表
     */
    public void retryFailedCorrectMarkList() {
        NumberEngineManager.INSTANCE.retryFailedCorrectMarkList();
    }

    /**
     * 重新尝试同步mark表
     */
    public void retryFailedMarkList() {
        NumberEngineManager.INSTANCE.retryFailedMarkList();
    }

    /**
     * 获取号码名称
     *
     * @param context 上下文
     * @param requestData 请求参数
     * @param network 是否需要联网
     * @return 用户信息
     */
    public NumAllInfoItem getNumInfo(Context context, RequestData requestData, boolean network) {
        return NumberEngineManager.INSTANCE.getNumInfo(requestData, network);
    }

    /**
     * 标记号码
     *
     * @param phoneNumber 号码
     * @param category 类别
     * @param markType 标记类型
     * @param duration 时长
     * @param showEnumSource 显示方式
     */
    public void markNumber(String phoneNumber, String category, int markType, int duration, int showEnumSource) {
        NumberEngineManager.INSTANCE.markNumber(phoneNumber, category, markType, duration, showEnumSource);
    }

    /**
     * Holder class defers creating the singleton until getInstance() is first called.
     */
    private static final class InstanceHolder {
        private static final YellowPageEngine sInstance = new YellowPageEngine();

        static YellowPageEngine getInstance() {
            return sInstance;
        }
    }
}
