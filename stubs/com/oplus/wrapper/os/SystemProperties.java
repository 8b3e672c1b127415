package com.oplus.wrapper.os;

/**
 * Stand-in for the OEM framework's public wrapper of android.os.SystemProperties; hands on to the
 * platform class (shadowed by Robolectric).
 */
public class SystemProperties {
    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }
}
