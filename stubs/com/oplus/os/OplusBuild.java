package com.oplus.os;

/**
 * Stand-in for the OEM framework's build information (not in android-all). Values are settable;
 * all default to 0, as on a device without the OEM OS.
 */
public class OplusBuild {
    public static int sOplusOSVersion = 0;

    public static class VERSION {
        public static int SDK_VERSION = 0;
        public static int SDK_SUB_VERSION = 0;
    }

    public static int getOplusOSVERSION() {
        return sOplusOSVersion;
    }
}
