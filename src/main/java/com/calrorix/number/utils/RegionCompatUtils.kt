/*
 * Works out a region code from a system region property. It falls back to the default locale's
 * country when the property is empty or cannot be read, and rewrites a few stored values to other
 * codes.
 */
package com.calrorix.number.utils

import android.text.TextUtils
import com.oplus.wrapper.os.SystemProperties
import java.util.Locale

object RegionCompatUtils {
    private const val PROPERTY_REGION = "persist.sys.oplus.region"
    private const val TAG = "RegionCompatUtils"

    @JvmStatic
    fun getUserSetRegion(): String {
        var result = runCatching {
            SystemProperties.get(PROPERTY_REGION, "")
        }.onFailure { e -> LogUtil.i(TAG, "getUserSetRegion $e ${e.message}") }.getOrNull() ?: ""
        if (TextUtils.isEmpty(result)) {
            result = Locale.getDefault().country
        } else if (result.equals("other", true)) {
            result = "US"
        } else if ("OC" == result) {
            result = "CN"
        } else if ("CHL" == result) {
            result = "CL"
        } else if ("PER" == result) {
            result = "PE"
        }
        return result
    }
}
