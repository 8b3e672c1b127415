/*
 * Answers OS version questions for callers choosing a code path, and logs each answer through
 * TedLog. isAndroidT returns true unconditionally. The two Oplus checks read the version number
 * from OplusBuild, and any exception from that read is logged and yields false.
 */
package com.calrorix.number.utils;

import com.oplus.os.OplusBuild;

public class OsUtil {
    private static final String TAG = "OsUtil";
    private static final int OPLUS_OS_13 = 26;
    private static final int ANDROID_OS_T = 33;

    public static boolean isAndroidT() {
        boolean isAndroidT = true;
        TedLog.d(TAG, "isAndroidT = " + isAndroidT);
        return isAndroidT;
    }

    public static Boolean isOplusOSAtLeast13() {
        boolean isOS13 = false;
        try {
            int osVersion = OplusBuild.getOplusOSVERSION();
            // Compares against 26; version 26 or higher counts as 13 or later.
            if (osVersion >= OsUtil.OPLUS_OS_13) {
                isOS13 = true;
            }
        } catch (Exception e) {
            TedLog.e(TAG, "isOplusOSAtLeast13() error " + e);
        }
        TedLog.d(TAG, "isOplusOSAtLeast13 = " + isOS13);
        return isOS13;
    }

    public static Boolean isOplusOSAtLeast_11_3() {
        boolean isOplusOSAtLeast_11_3  = false;
        try {
            int osVersion = OplusBuild.getOplusOSVERSION();
            // Strictly greater than 21, so a version of exactly 21 returns false.
            if (osVersion > 21) {
                isOplusOSAtLeast_11_3 = true;
            }
        } catch (Exception e) {
            TedLog.e(TAG, "isOplusOSAtLeast_11_3() error " + e);
        }
        TedLog.d(TAG, "isOSVersionAtLeast11_3 = " + isOplusOSAtLeast_11_3);
        return isOplusOSAtLeast_11_3;
    }
}
