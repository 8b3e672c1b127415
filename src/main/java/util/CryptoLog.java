/*
 * Static wrappers that pass a tag and message straight to Android's Log at info or error level.
 */
package util;

import android.util.Log;

/**
 * The crypto SDK's log.
 */
public class CryptoLog {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
