/*
 * Tags each message with its module name in brackets and sends it to LogUtil under the shared tag
 * TedApp; for example, d("OsUtil", "x") logs "[OsUtil]: x".
 */
package com.calrorix.number.utils;

public class TedLog {
    private static final String TAG = "TedApp";
    /**
     * Read once at class load, so later changes in LogUtil's debug state are not reflected here.
     */
    public static boolean DEBUGABLE = LogUtil.isDebugEnabled();

    public static void d(String moduleName, String msg) {
        LogUtil.d(TAG, "[" + moduleName + "]: " + msg);
    }

    public static void e(String moduleName, String msg) {
        LogUtil.e(TAG, "[" + moduleName + "]: " + msg);
    }

    public static void i(String moduleName, String msg) {
        LogUtil.i(TAG, "[" + moduleName + "]: " + msg);
    }
}
