package legacyupdater;

import android.content.Context;

import updater.UpdaterInitializer;

/**
 * Updater start for API 33 and below: the same dictionary jobs through JobScheduler.
 */
public final class LegacyUpdaterInitializer {
    private LegacyUpdaterInitializer() {
    }

    public static void init(Context context) {
        UpdaterInitializer.init(context);
    }
}
