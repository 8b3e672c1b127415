/*
 * Receives pushed data messages and reads a phone number from their JSON content. It caches that
 * number in memory together with the whole JSON object, then adds the number to the local
 * whitelist.
 */
package com.oplus.harassdetec;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.heytap.msp.push.service.DataMessageCallbackService;

import harass.detect.PhoneLogger;
import harass.detect.HarassDetector;
import harass.detect.WhiteListHelper;

import harass.detect.HarassDetectHelper;

import push.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class OpushService extends DataMessageCallbackService {

	private static final String TAG = "Harass_Detect_Opush: ";
	public static final Uri blackListUri = Uri.parse("content://com.oplus.provider.BlackListProvider");
	public static final Uri blackListTableUri =
			Uri.withAppendedPath(blackListUri, "bl_list");

	@Override
	/**
	 * 收到推送的透传消息后，解析其中的号码并添加至缓存中。
	 */
	public void a(Context context, PushMessage msg) {

		// Invalid input or a null message returns here, before the superclass handler runs.
		if (HarassDetectHelper.isInvalidInput(context) || msg == null)
			return;

		super.a(context, msg);
		String title = msg.getTitle();
		String content = msg.getContent();
		PhoneLogger.logDebug(TAG, "回调函数处理透传消息.");
		// number stays null when the content is empty or its number value is JSON null, and it is
		// still passed to the whitelist in those cases.
		String number = null;
		if (TextUtils.isEmpty(content)) {
			PhoneLogger.logDebug(TAG, "OPush透传消息为空.");
		} else {
			PhoneLogger.logDebugMasked(TAG, "title : " + title + " , content: " + content);
			try {
				JSONObject result = new JSONObject(content);
				// A missing number key makes get throw JSONException, which returns before the
				// whitelist step, while a JSON null value only logs an error.
				if (result.get("number") != JSONObject.NULL) {
					number = result.getString("number");
					PhoneLogger.logDebugMasked(TAG, "number = " + number);
					//插入内存缓存。
					HarassDetector.putMemoryCache(number, result);
				} else
					PhoneLogger.logError(TAG, "OPush number 为空.");
			} catch (JSONException e) {
				PhoneLogger.logErrorWithException(TAG,"JSON消息解析失败", e);
				return;
			}
		}
		//将号码加入白名单。
		WhiteListHelper.getInstance(context).addToWhiteList(number);
	}
}
