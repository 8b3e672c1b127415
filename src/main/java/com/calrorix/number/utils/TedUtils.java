/*
 * Holds two unrelated helpers. One registers the app's own package with OplusActivityManager's
 * background restricted info. The other masks phone numbers for logging by keeping a few leading
 * or trailing characters around seven asterisks. The masking helpers return the input unchanged on
 * any exception.
 */
package com.calrorix.number.utils;

import android.app.OplusActivityManager;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TedUtils {

    private static final String TAG = "TedUtils";
    public static final int WEATHER_VERSION = 40500;
    private static final int NUMBER_LENGTH = 4;

    private static final String NEW_SERVICE_PACKAGE_NAME = "com.coloros.weather.service";

    /**
     * Passes the app's own package name both as the key and as the only list entry; a
     * RemoteException or Error is logged and swallowed.
     */
    public static void enableBackgroundService(Context context) {
        OplusActivityManager activityManager = new OplusActivityManager();
        List<String> list = new ArrayList<String>();
        String packageName = context.getPackageName();
        list.add(packageName);
        Log.d(TAG, "enableBackgroundService: packageName = " + packageName);
        try {
            activityManager.addBackgroundRestrictedInfo(packageName, list);
        } catch (RemoteException | Error e) {
            Log.e(TAG, "enableBackgroundService Exception :" + e);
        }
    }

    public static String  changePhoneNumber(String phoneNumber) {
        String changedPhoneNum;
        try {
            if (TextUtils.isEmpty(phoneNumber)) {
                changedPhoneNum = phoneNumber;
            } else {
                int phoneNumLength = phoneNumber.length();
                // Always inserts exactly seven asterisks, however many characters are hidden.
                // "1234" is returned as is, "12345" becomes "12*******45", and "13812345678"
                // becomes "1381*******78".
                if (phoneNumLength <= NUMBER_LENGTH) {
                    changedPhoneNum = phoneNumber;
                } else if (phoneNumLength <= NUMBER_LENGTH + 3) {
                    changedPhoneNum = phoneNumber.substring(0, 2) + "*******"
                            + phoneNumber.substring(phoneNumLength - 2, phoneNumLength);
                } else {
                    changedPhoneNum = phoneNumber.substring(0, NUMBER_LENGTH) + "*******"
                            + phoneNumber.substring(phoneNumLength - 2, phoneNumLength);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "changePhoneNumber error" + e);
            changedPhoneNum = phoneNumber;
        }
        return changedPhoneNum;
    }

    public static String changeNumber(int length, String number) {
        String changeNumber;
        try {
            // Keeps only the last length characters: changeNumber(4, "13812345678") returns
            // "*******5678", and a number no longer than length is returned unmasked.
            if (TextUtils.isEmpty(number) || number.length() <= length) {
                changeNumber = number;
            } else {
                changeNumber = "*******"
                        + number.substring(number.length() - length, number.length());
            }
        } catch (Exception e) {
            Log.e(TAG, "changePhoneNumber error" + e);
            changeNumber = number;
        }
        return changeNumber;
    }
}
