/*
 * Applies a number mark requested from outside the app and records a statistics event for every
 * request. markNumberFromBreeno first looks up the number with network access disabled:
 * YellowPageEngine returns caller info, NumberQueryHelper parses it and NumberInfoUtils adds fraud
 * info. Any existing marker on the result then decides a mark state. addMarkNumberStatusAction
 * reports the request whatever the state. Only MARK_STATE_MARKED goes on to
 * YellowPageEngine.markNumber.
 */
package com.calrorix.number

import android.content.Context
import com.calrorix.number.entrys.RecognitionNumber
import com.calrorix.number.helper.NumberQueryHelper
import com.calrorix.number.statistics.StatisticsActionUtils
import com.calrorix.number.statistics.USER_MARK_NUMBER_STATUS
import com.calrorix.number.statistics.USER_NUMBER_RECOGNITION
import com.calrorix.number.utils.NumberInfoUtils
import com.calrorix.number.utils.StringUtil
import com.calrorix.number.utils.TedLog
import com.calrorix.sdk.yellow.entry.RequestData
import com.calrorix.separation.YellowPageEngine

class AppApiImpl: AppApis {

    companion object {

        private const val TAG = "AppApiImpl"

        /**
         * These values fill the event's "mark_from" field; the reporter defaults to
         * MARK_FROM_USER, while markNumberFromBreeno passes MARK_FROM_BREENO.
         */
        private const val MARK_FROM_USER = "user"
        private const val MARK_FROM_BREENO = "breeno"

        /**
         * 标记状态执行
         */
        private const val MARK_STATE_MARKED = 1

        /**
         * 标记状态相同
         */
        private const val MARK_STATE_SAME = -1

        /**
         * 用户自定义标记的号码不被覆盖
         */
        private const val MARK_STATE_CUSTOM = -3

        /**
         * 用户取消标记，不在标记
         */
        private const val MARK_STATE_CANCEL = -2

        /**
         * 标记号码分类的类别，用来判断是否是自定义标记
         */
        private const val MARK_TYPE_CUSTOM = -1

        /**
         * 用来判断标记号码的类型，取消标记
         */
        private const val MARK_TYPE_CANCEL = 0

        /**
         * 增加标记号码上报
         *
         * @param context 上下文
         * @param number 目标号码
         * @param recognitionNumber 识别结果
         * @param markClassify 标记后分类
         * @param markFrom 标记来源 默认是用户自己标记 user
         * @param markState 标记状态
         */
        @JvmStatic
        @JvmOverloads
        fun addMarkNumberStatusAction(context: Context, number: String,
                             recognitionNumber: RecognitionNumber?, markClassify: String,
                             markFrom: String = MARK_FROM_USER, markState: Int = MARK_STATE_MARKED) {
            val markerData = recognitionNumber?.markerData
            // Stays the literal string "null" unless marker data exists and the fraud flag is
            // false; a fraud-flagged number whose marker classify is "A" still logs before_modify
            // as "null".
            var beforeModify = "null"
            // The fraud flag wins over marker data, so tag_from can be "NAFC", "local" (custom
            // marker), "ted" (other marker) or "null".
            val tagFrom = if (recognitionNumber?.isFraudNumberFromNAFC == true) {
                "NAFC"
            } else if (markerData != null) {
                beforeModify = markerData.classify
                if (markerData.isCustomMark) "local" else "ted"
            } else { "null" }
            // linkedMapOf keeps insertion order, so the logged map lists fields as written; the
            // number goes through StringUtil.logGarbleMiddle rather than in raw form.
            val eventMap = linkedMapOf(
                "number" to StringUtil.logGarbleMiddle(number), // 标记号码
                "before_modify" to beforeModify,   // 标记之前的分类
                "after_modify" to markClassify,    // 标记之后的分类
                "tag_from" to tagFrom,          // 之前标记的来源 NAFC， ted， local， null
                "mark_from" to markFrom,        // 此次标记的来源 user， breeno
            )
            eventMap["markState"] = markState.toString()
            TedLog.i(TAG, "addMarkNumberStatusAction eventMap: $eventMap")
            // Runs for every mark state, so skipped marks (same, custom, cancel) are reported too,
            // with their state in "markState".
            StatisticsActionUtils.addCommonUserAction(
                context,
                USER_NUMBER_RECOGNITION,
                USER_MARK_NUMBER_STATUS,
                eventMap
            )
        }

    }

    override fun markNumberFromBreeno(context: Context, number: String, markClassify: String) {
        // 标记流程
        // 1. 查询识别结果信息
        val requestData = RequestData.Builder()
            .setAccessNetwork(false)
            .setNumber(number)
            .build()
        // Built with network access disabled, so this lookup and the decision that follows never
        // depend on a network query.
        val iCallerInfo = YellowPageEngine.getInstance().getNumInfo(context, requestData)
        val recognitionNumber: RecognitionNumber? = NumberQueryHelper.parseData(context, iCallerInfo, "")
        // The fraud-augmented result drives both the state decision and the report, keeping the
        // two consistent.
        val updateRecognitionNumber = NumberInfoUtils.addFraudInfo(requestData, recognitionNumber)
        val markerData = updateRecognitionNumber?.markerData
        // With no marker data the state stays MARK_STATE_MARKED, so an unmarked number is always
        // marked.
        var markState = MARK_STATE_MARKED
        if (markerData != null) {
            // A marker that is not custom is overwritten. For a custom marker, tagTyp -1 keeps the
            // user's own tag and tagTyp 0 respects a cancelled mark. Otherwise the classify is
            // compared: for example, custom tagTyp 2 with classify "A" and a request for "A" gives
            // MARK_STATE_SAME, so nothing is written.
            markState = if (markerData.isCustomMark) {
                if (markerData.tagTyp == MARK_TYPE_CUSTOM) {
                    TedLog.i(TAG, "markNumberFromBreeno but number is custom flag")
                    MARK_STATE_CUSTOM
                } else if (markerData.tagTyp == MARK_TYPE_CANCEL) {
                    TedLog.i(TAG, "markNumberFromBreeno but number is cancel flag")
                    MARK_STATE_CANCEL
                } else if (markerData.classify != markClassify) {
                    MARK_STATE_MARKED
                } else {
                    TedLog.i(TAG, "markNumberFromBreeno but is same flag")
                    MARK_STATE_SAME
                }
            } else {
                MARK_STATE_MARKED
            }
        }
        // Reports before marking, so the event is sent even if markNumber then fails.
        addMarkNumberStatusAction(context, number, updateRecognitionNumber, markClassify, MARK_FROM_BREENO, markState)
        if (markState == MARK_STATE_MARKED) {
            TedLog.i(TAG, "markNumberFromBreeno markClassify: $markClassify")
            YellowPageEngine.getInstance().markNumber(number, markClassify, 3, 1)
        }
    }

}
