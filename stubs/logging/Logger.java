/*
 * Stand-in for the Epona SDK's logger: formats with String.format and writes to android.util.Log.
 */
package logging;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
