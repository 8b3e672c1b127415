package platform;

/**
 * Stand-in for the OEM platform's feature queries: an OEM ROM whose secure engine is reached
 * through Epona, with no HAL service. Epona is settable, so a device without it can be played.
 */
public final class PlatformFeatures {
    private static volatile boolean oplusRom = true;
    private static volatile boolean eponaAvailable = true;
    private static volatile boolean halAvailable = false;

    private PlatformFeatures() {
    }

    public static boolean isOplusRom() {
        return oplusRom;
    }

    public static boolean isEponaAvailable() {
        return eponaAvailable;
    }

    public static boolean isHalAvailable() {
        return halAvailable;
    }

    public static void setEponaAvailable(boolean value) {
        eponaAvailable = value;
    }
}
