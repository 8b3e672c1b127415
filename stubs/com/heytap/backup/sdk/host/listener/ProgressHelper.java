// Stand-in for the backup SDK's ProgressHelper (no backup app here): the progress bundle's keys.
package com.heytap.backup.sdk.host.listener;

import android.os.Bundle;

public class ProgressHelper {
    private static final String MAX_COUNT = "max_count";
    private static final String COMPLETED_COUNT = "completed_count";
    private static final String BR_RESULT = "br_result";
    private static final String PREVIEW_DATA_SIZE = "preview_data_size";

    public static void putMaxCount(Bundle bundle, int count) {
        bundle.putInt(MAX_COUNT, count);
    }

    public static void putCompletedCount(Bundle bundle, int count) {
        bundle.putInt(COMPLETED_COUNT, count);
    }

    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt(BR_RESULT, result);
    }

    public static void putPreviewDataSize(Bundle bundle, long size) {
        bundle.putLong(PREVIEW_DATA_SIZE, size);
    }

    public static int getCompletedCount(Bundle bundle) {
        return bundle.getInt(COMPLETED_COUNT);
    }

    public static int getBRResult(Bundle bundle) {
        return bundle.getInt(BR_RESULT);
    }
}
