/*
 * Turns a number lookup request into a RecognitionNumber. It returns null when the recognition
 * feature flag is off or the request cannot be parsed. The request is parsed by NumberQueryHelper,
 * looked up through YellowPageEngine, and the resulting NumAllInfoItem is converted back with
 * NumberQueryHelper.parseData. A fresh StringBuilder is placed in MarkNumQueryReporter's
 * thread-local before the query and cleared after it. Blacklisted-app requests also record before
 * and after statistics.
 */
package com.calrorix.number.utils

import android.content.Context
import com.coloros.FeatureOption
import com.calrorix.number.entrys.RecognitionNumber
import com.calrorix.number.helper.NumberQueryHelper
import com.calrorix.number.statistics.MarkNumQueryReporter
import com.calrorix.number.statistics.MarkNumberQueryDetail
import com.calrorix.sdk.yellow.entry.NumAllInfoItem
import com.calrorix.sdk.yellow.entry.RequestData
import com.calrorix.separation.YellowPageEngine

object NumberInfoUtils {
    @JvmStatic
    fun addFraudInfo(
        req: RequestData,
        recognizeNumber: RecognitionNumber?
    ): RecognitionNumber? {
        // Returns the given result unchanged, and req is not read.
        return recognizeNumber
    }

    /**
     * 查询号码信息
     *
     * @param context      context
     * @param request      request
     */
    @JvmStatic
    fun queryNumberInfo(
        context: Context,
        request: com.calrorix.number.entrys.RequestData,
        blackApp: Boolean = false//是否为黑名单包名
    ): RecognitionNumber? {
        if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
            return null
        }
        // Gives this thread an empty error-tracking buffer for the duration of the query.
        MarkNumQueryReporter.trackErrorThreadLocalInfo.set(StringBuilder())
        val reqParam = NumberQueryHelper.parseRequest(context, request) ?: return null
        var recognizeNumber: RecognitionNumber?
        if (request.dataType != 100) {
            var blackAppInfo: MarkNumberQueryDetail? = null
            if (blackApp) {
                //统计黑名单index
                blackAppInfo = MarkNumQueryReporter.collectBlackAppQueryBefore(reqParam)
            }

            val numInfo: NumAllInfoItem? =
                YellowPageEngine.getInstance().getNumInfo(context, reqParam)
            // The after-query statistics are recorded even when numInfo is null, while negative
            // query info is only collected for a non-null result.
            if (blackAppInfo != null) {
                numInfo?.let { MarkNumQueryReporter.collectNegativeQueryInfo(it) }
                MarkNumQueryReporter.collectBlackAppQueryAfter(blackAppInfo, numInfo)
            }
            recognizeNumber = NumberQueryHelper.parseData(context, numInfo, "")
        } else {
            recognizeNumber = null
        }
        MarkNumQueryReporter.trackErrorThreadLocalInfo.set(null)
        return addFraudInfo(reqParam, recognizeNumber)
    }
}
