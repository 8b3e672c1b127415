/*
 * Converts between the app's number types and the SDK's yellow-page types, in both directions.
 * parseRequest turns an app request into an SDK RequestData. It allows network access only when
 * three things hold: the request permits it, the online-recognition preference permits it (this
 * check is skipped for SMS), and the device is connected. Each input to that decision is recorded
 * through MarkNumQueryReporter. parseData and parseListData map SDK NumAllInfoItem results into
 * RecognitionNumber objects, filling gaps from the caller-id and contact sub-items. Exceptions are
 * logged and turned into null or partly filled results rather than thrown.
 */
package com.calrorix.number.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.calrorix.number.entrys.RecognitionNumber;
import com.calrorix.number.statistics.MarkNumQueryReporter;
import com.calrorix.number.utils.OmojiUtils;
import com.calrorix.number.utils.PreferenceUtils;
import com.calrorix.number.utils.TedLog;
import com.calrorix.number.utils.TedUtils;
import com.calrorix.sdk.yellow.entry.CallerIdItem;
import com.calrorix.sdk.yellow.entry.ContactItem;
import com.calrorix.sdk.yellow.entry.MessageItem;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;
import com.calrorix.sdk.yellow.entry.RequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NumberQueryHelper {
    private static final String TAG = NumberQueryHelper.class
            .getSimpleName();

    /**
     * Returns true only when a ConnectivityManager exists and reports an active network that is
     * connected. A missing manager or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null only for a null item. Top-level item values are copied first, so caller-id and
     * contact data fill name, logo and shop id only while those are still empty. markerData is
     * handed unchanged to OmojiUtils.
     */
    public static RecognitionNumber parseData(Context context, NumAllInfoItem numAllInfoItem,
                                              String markerData) {
        if (numAllInfoItem == null) {
            return null;
        }
        RecognitionNumber recognizeNumber = new RecognitionNumber();
        recognizeNumber.setName(numAllInfoItem.getName());
        recognizeNumber.setLogo(numAllInfoItem.getLogo());
        // Source is taken from the extend data only when isFromTed() is false; otherwise it stays
        // unset.
        if (!numAllInfoItem.isFromTed()) {
            recognizeNumber.setSource(numAllInfoItem.getExtendData());
        }
        // If any call in this block throws, the partly filled RecognitionNumber is still returned,
        // keeping every field set before the failure.
        try {
            recognizeNumber.setDesc(numAllInfoItem.getDesc());
            recognizeNumber.setRealNumber(numAllInfoItem.getOriginNumber());
            recognizeNumber.setNumber(numAllInfoItem.getNumber());
            CallerIdItem callerIdItem = numAllInfoItem.getCallerIdItem();
            if (callerIdItem != null) {
                // Example: an item name of "" with a caller-id name "Bank" yields "Bank". A
                // non-empty item name is kept, and the caller-id name is ignored.
                if (TextUtils.isEmpty(recognizeNumber.getName())) {
                    recognizeNumber.setName(callerIdItem.getName());
                }
                if (TextUtils.isEmpty(recognizeNumber.getLogo())) {
                    recognizeNumber.setLogo(callerIdItem.getIconUri());
                }
                recognizeNumber.setMarkerData(callerIdItem.getMarkerData());
                recognizeNumber.setHuPush(callerIdItem.isHuPush());
            }
            MessageItem msgItem = numAllInfoItem.getMessageMenuItem();
            if (msgItem != null) {
                recognizeNumber.setMessageMenus(msgItem.getMenuList());
                recognizeNumber.setShopId(msgItem.getShopId());
            }
            ContactItem contactItem = numAllInfoItem.getContactMenuItem();
            if (contactItem != null) {
                recognizeNumber.setContactMenus(contactItem.getMenuList());
                recognizeNumber.setAddress(contactItem.getAddress());
                recognizeNumber.setDealItems(contactItem.getDealList());
                recognizeNumber.setOtherTels(contactItem.getRelevantNumbers());
                // The message item's shop id takes precedence. The contact's shop id is used only
                // when there is no message item or its shop id is empty.
                if (TextUtils.isEmpty(recognizeNumber.getShopId())) {
                    recognizeNumber.setShopId(contactItem.getShopId());
                }
            }
            OmojiUtils.tryAddOmojiInfo(context, recognizeNumber, markerData);
            recognizeNumber.setNumberSupplierType(numAllInfoItem.getNumberSupplierType());
        } catch (Exception e) {
            Log.e(TAG, "e=" + e);
        }
        return recognizeNumber;
    }

    /**
     * Builds one RecognitionNumber per map value, ignoring the keys, and passes an empty marker
     * string. Order follows HashMap iteration, not insertion or key order. A null value becomes a
     * null element, because parseData returns null for it. A null map, or an exception at any
     * point, returns null, and any entries already converted are discarded.
     */
    public static List<RecognitionNumber> parseListData(Context context,
                                                        HashMap<String, NumAllInfoItem> map) {
        if (map != null) {
            try {
                Iterator<Map.Entry<String, NumAllInfoItem>> iterator = map.entrySet().iterator();
                List<RecognitionNumber> recognizeNumber =
                        new ArrayList<RecognitionNumber>(map.size());
                while (iterator.hasNext()) {
                    Map.Entry<String, NumAllInfoItem> entry = iterator.next();
                    NumAllInfoItem numAllInfoItem = entry.getValue();
                    recognizeNumber.add(parseData(context, numAllInfoItem, ""));
                }
                return recognizeNumber;
            } catch (Exception e) {
                Log.e(TAG, "e=" + e);
            }
        }

        return null;
    }

    /**
     * Returns null for null input or when any step throws. Otherwise it returns a new SDK request
     * with the record time defaulted and the network flag recomputed.
     */
    public static RequestData parseRequest(Context context,
                                           com.calrorix.number.entrys.RequestData data) {
        RequestData requestData = null;
        try {
            if (data == null) {
                TedLog.e(TAG, "Request data can't be null when query number info!");
                return null;
            }

            // Debug-only trace. The number is passed through TedUtils.changePhoneNumber before
            // logging. Binder.getCallingPid reports the caller's process during a binder call and
            // this process otherwise.
            if (TedLog.DEBUGABLE) {
                String number = "number:" + TedUtils.changePhoneNumber(data.getNumber());
                String threadName = "Thread:" + Thread.currentThread().getName();
                int pid = android.os.Process.myPid();
                int tid = android.os.Process.myTid();
                int fpid = android.os.Binder.getCallingPid();
                int dataType = data.getDataType();
                int operationType = data.getOperationType();
                long timeout = data.getTimeout();
                boolean netLimit = data.isNetAccessable();
                int duration = data.getDuration();
                int ringTime = data.getRingTime();
                long recordTime = data.getRecordTime();
                int slotIndex = data.getSlotId();

                TedLog.d(TAG, number + ", " + threadName + ", pid:" + pid + ", tid:" +
                        tid + ", query from pid :" + fpid + ", " + "data type:" + dataType +
                        ", operation type:" + operationType + ", " + "timeout:" + timeout +
                        ", netLimit:" + netLimit + ", " + "duration:" + duration + ", ringTime:" +
                        ringTime + ", " + "recordTime:" + recordTime + ", slotId:" + slotIndex);
            }
            // A record time of 0 is treated as unset and replaced with the current time. Any other
            // value, including a negative one, is passed through unchanged.
            long recordTime = data.getRecordTime();
            if (recordTime == 0) {
                recordTime = System.currentTimeMillis();
            }
            // The final flag is the request flag AND (the SMS type, or the online switch being on)
            // AND connectivity. Example: flag true, a non-SMS type, switch off and connected gives
            // false.
            boolean accessNetwork = data.isNetAccessable();

            MarkNumQueryReporter.appendTrackErrorThreadLocalInfo
                    ("accessNetwork-originIsNetAccess:" + accessNetwork);
            // data type 1 is not subject to the online recognition switch
            if (data.getDataType() != RequestData.DATA_TYPE_SMS) {
                boolean onlineRecognizeSwitchOn = PreferenceUtils.isOnlineRecognizeSwitchOn
                        (context);
                MarkNumQueryReporter.appendTrackErrorThreadLocalInfo
                        ("accessNetwork-onlineRecognizeSwitchOn:" + onlineRecognizeSwitchOn);
                if (!onlineRecognizeSwitchOn) {
                    accessNetwork = false;
                }
            }
            // Connectivity is checked even when accessNetwork is already false, so its state is
            // always recorded alongside the other inputs.
            boolean networkConnected = isNetworkAvailable(context);
            MarkNumQueryReporter.appendTrackErrorThreadLocalInfo
                    ("accessNetwork-networkConnected:" + networkConnected);
            requestData = new RequestData.Builder()
                    .setAccessNetwork(accessNetwork && networkConnected)
                    .setNumber(data.getNumber())
                    .setMsgBody(data.getMsgBody())
                    .setDataType(data.getDataType())
                    .setOperationType(data.getOperationType())
                    .setTimeout(data.getTimeout())
                    .setRingTime(data.getRingTime())
                    .setRecordTime(recordTime)
                    .setDuration(data.getDuration())
                    .setSlotIndex(data.getSlotId())
                    .setShopId(data.getShopId())
                    .setMenuLastTime(data.getMenuLastTime())
                    .setSceneType(data.getSceneType())
                    .build();
        } catch (Exception e) {
            Log.e(TAG, "e=" + e);
        }
        return requestData;
    }
}
