// Stand-in for the OEM framework's SettingUtils: hands on to android.provider.Settings.
package com.coloros;

import android.content.ContentResolver;

public class SettingUtils {
    public static class System {
        public static boolean putInt(ContentResolver resolver, String name, int value) {
            return android.provider.Settings.System.putInt(resolver, name, value);
        }
    }
}
