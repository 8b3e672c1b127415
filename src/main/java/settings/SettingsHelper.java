package settings;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

/**
 * 设置读取工具。Store 读写 Settings.System 中的值。
 */
public final class SettingsHelper {

    private SettingsHelper() {
    }

    public static final class Store {

        private Store() {
        }

        public static int getInt(ContentResolver resolver, String name, int def) {
            return Settings.System.getInt(resolver, name, def);
        }

        public static Uri getUriFor(String name) {
            return Settings.System.getUriFor(name);
        }
    }
}
