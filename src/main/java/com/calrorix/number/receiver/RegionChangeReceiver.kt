/*
 * Re-initialises FeatureOption when the region-change broadcast arrives.
 */
package com.calrorix.number.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.coloros.FeatureOption
import com.calrorix.number.utils.OsUtil

/**
 * 在地区发生变化时初始化FeatureOption
 */
class RegionChangeReceiver : BroadcastReceiver() {

    companion object {
        @JvmField
        var ACTION_REGION_CHANGED =
            if (OsUtil.isOplusOSAtLeast_11_3())
                "android.settings.OPLUS_REGION_CHANGED"
            else
                "android.settings.OPPO_REGION_CHANGED"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Ignores calls with a null context or any other action.
        if (context != null && ACTION_REGION_CHANGED == intent?.action) {
            FeatureOption.init(context)
        }
    }

}
