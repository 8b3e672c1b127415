package com.coloros;

import android.content.Context;

import com.calrorix.number.BuildConfig;

/**
 * Feature flags. TED_NUMBER_RECOGNITION_SUPPORT follows the region meta-data and is set again on
 * each region change.
 */
public class FeatureOption {
    public static boolean TED_NUMBER_RECOGNITION_SUPPORT = false;
    public static boolean OPPO_VERSION_EXP = BuildConfig.OPPO_VERSION_EXP;

    public static void init(Context context) {
        TED_NUMBER_RECOGNITION_SUPPORT = NumberRecognitionRegionSupportUtil.isSupportNumberRecognitionRegion();
    }
}
