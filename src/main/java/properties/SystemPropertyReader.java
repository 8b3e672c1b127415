package properties;

import com.oplus.wrapper.os.SystemProperties;

/**
 * Reads system properties through the platform wrapper.
 */
public final class SystemPropertyReader {
    private SystemPropertyReader() {
    }

    public static boolean get(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
