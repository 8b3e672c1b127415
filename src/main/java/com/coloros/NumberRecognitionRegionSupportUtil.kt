/*
 * Reports whether the default locale's country matches a region string read once from this app's
 * own manifest metadata. The whole metadata string is compared with the country, ignoring case.
 */
package com.coloros

import com.calrorix.number.CommonApplication
import com.calrorix.number.utils.MetaDataUtils
import com.calrorix.number.utils.TedLog
import java.util.Locale

object NumberRecognitionRegionSupportUtil {
    private const val TAG = "NumberRecognitionRegionSupportUtil"
    private const val META_OPLUS_NUMBER_RECOGNITION_SUPPORT_REGION = "oplus_number_recognition_support_regions"

    /**
     * The lookup runs on first access only. Any exception it throws is caught and leaves null.
     */
    private val oplusNumberRecognitionSupportRegion: String? by lazy {
        runCatching {
            MetaDataUtils.getMetaData(
                CommonApplication.context,
                CommonApplication.context.packageName,
                META_OPLUS_NUMBER_RECOGNITION_SUPPORT_REGION,
                ""
            ).also {
                TedLog.i(TAG, "oplusNumberRecognitionSupportRegion: $it ")
            }
        }.getOrNull()
    }

    private const val ERROR_COUNTRY = "ERROR_COUNTRY"

    @JvmStatic
    fun isSupportNumberRecognitionRegion(): Boolean {
        val region = Locale.getDefault().country ?: ERROR_COUNTRY
        // Country "IN" with metadata "in" gives true. Null metadata gives false, because null ==
        // true is false.
        return oplusNumberRecognitionSupportRegion?.equals(region, true) == true
    }
}
