/*
 * Tracks incoming-call number lookups made by a blacklist app and by the phone-process in-call UI,
 * and pairs the two lookups for one number when their start times are less than 500 ms apart. Each
 * pairing adds to persisted hit counters by result source, and it sends a statistics event when
 * the two results differ in mark type, mark count or custom-mark flag. The before-hooks create
 * query details and the after-hooks fill them in and try to pair them; a successful pairing clears
 * the shared state. A second set of counters for negative marks builds up separately.
 * reportQueryStatisticsIfNeed sends both counter sets at most once every 24 hours, unless forced,
 * and then resets them.
 */
package com.calrorix.number.statistics

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Binder
import androidx.core.content.edit
import com.calrorix.number.CommonApplication
import com.calrorix.number.TedNumberApplication
import com.calrorix.number.utils.GsonHelper
import com.calrorix.number.utils.LogUtil
import com.calrorix.number.utils.PreferenceUtils
import com.calrorix.number.utils.StringUtil
import com.calrorix.sdk.yellow.entry.NumAllInfoItem
import com.calrorix.sdk.yellow.entry.RequestData
import java.io.PrintWriter
import java.util.Collections
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import number.engine.NumberEngineManager

/**
 * 标记号码查询网络及命中统计上报处理类
 */
object MarkNumQueryReporter {
    private const val TAG = "MarkNumQueryReporter"
    /**
     * Delay in milliseconds (11 s) after a blacklist query starts; the timeout job then appends an
     * errorCode -2 record to that number's in-call UI list, if one exists.
     */
    private const val INCALL_UI_CALLBACK_TIMEOUT = 11_000L
    /**
     * The only two caller names collectBlackAppQueryBefore accepts; any other caller makes it
     * return null.
     */
    private const val PKG_NAME_OPLUS_BLACKLIST_APP = "com.oplus.blacklistapp"
    private const val PKG_NAME_COLOROS_BLACKLIST_APP = "com.coloros.blacklistapp"
    /**
     * Matched with startsWith against the name packageManager.getNameForUid gives for the Binder
     * caller, so any name beginning with this prefix counts as an in-call UI query.
     */
    private const val PKG_NAME_PREFIX_PHONE = "android.uid.phone"
    /**
     * Largest start-time gap in milliseconds for a blacklist detail and an in-call UI detail to
     * pair; the check is strict, so a gap of exactly 500 does not pair.
     */
    private const val INTERVAL_INCALLUI_AND_BLACKLIST = 500
    private const val SP_FILE_NAME = "mark_num_query_statistics"
    private const val SP_KEY_QUERY_STATISTICS = "query_statistics"
    private const val SP_KEY_LAST_REPORT_TIME = "last_report_time"
    /**
     * 86,400,000 ms; it is an Int, and it is widened when compared against the Long difference in
     * reportQueryStatisticsIfNeed.
     */
    private const val QUERY_DAILY_REPORT_INTERVAL = 24 * 60 * 60 * 1000

    /**
     * Transport ID to label, walked in this order by getNetworkCapabilities; an ID missing from
     * this map is never reported.
     */
    private val NET_TRANSPORT_TYPES = mapOf(
            0 to "CELLULAR", 1 to "WIFI", 2 to "BLUETOOTH", 3 to "ETHERNET", 4 to "VPN",
            5 to "WIFI_AWARE", 6 to "LOWPAN", 8 to "USB"
    )

    /**
     * Capability IDs probed with hasCapability; the output names only those the active network
     * has, in this map's order.
     */
    private val NET_CAPABILITIES = mapOf(
            0 to "MMS", 1 to "SUPL", 2 to "DUN", 3 to "FOTA", 4 to "IMS",
            5 to "CBS", 6 to "WIFI_P2P", 7 to "IA", 8 to "RCS",
            9 to "XCAP", 10 to "EIMS", 11 to "NOT_METERED", 12 to "INTERNET",
            13 to "NOT_RESTRICTED", 14 to "TRUSTED", 15 to "NOT_VPN",
            16 to "VALIDATED", 17 to "CAPTIVE_PORTAL", 18 to "NOT_ROAMING",
            19 to "FOREGROUND", 20 to "NOT_CONGESTED", 21 to "NOT_SUSPENDED",
            23 to "MCX", 25 to "TEMPORARILY_NOT_METERED", 29 to "ENTERPRISE",
            32 to "HEAD_UNIT"
    )

    /**
     * Sent as the "version" field of the negative-mark report.
     */
    private const val NEGATIVE_MARK_QUERY_STATISTICS_VERSION = 2
    private const val SP_KEY_NEGATIVE_MARK_QUERY_STATISTICS = "negative_mark_query_statistics"
    /**
     * Written by updateSauUpdateTime and read only by reportNegativeInfo, which sends 0 when the
     * key was never written.
     */
    private const val SP_KEY_SAU_LAST_UPDATE_TIME = "sau_last_update_time"
    /**
     * Opened eagerly on the object's first use, so CommonApplication.getContext() must already
     * return a context by then.
     */
    private val SP = CommonApplication.getContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Loaded from JSON on first access, or a fresh instance when parsing gives null; this
     * in-memory object is the one mutated, and SP holds the copy written after each pairing
     * report.
     */
    private val markNumberQueryHitStatistics by lazy {
        val infoStr = SP.getString(SP_KEY_QUERY_STATISTICS, "")
        GsonHelper.fromJson(infoStr, MarkNumberQueryStatistics::class.java) ?: MarkNumberQueryStatistics()
    }

    /**
     * Lazily loaded like the query statistics; collectNegativeQueryInfo rewrites it to SP on each
     * counted hit or timeout, and the daily report removes it.
     */
    private val negativeMarkNumberQueryHitInfo by lazy {
        val infoStr = SP.getString(SP_KEY_NEGATIVE_MARK_QUERY_STATISTICS, "")
        GsonHelper.fromJson(infoStr, QueryHitInfo::class.java) ?: QueryHitInfo()
    }

    /**
     * Last finished blacklist query. reportIfNeedByInCallUI cannot report until it is set, and
     * clearState nulls it after each report so it cannot pair with a later call.
     */
    @Volatile
    private var blacklistappQueryDetail: MarkNumberQueryDetail? = null

    /**
     * Set by a coroutine launched in collectBlackAppQueryBefore, so a report made before that
     * coroutine finishes sends an empty string here.
     */
    @Volatile
    private var currentNetworkCapabilities: String? = null

    /**
     * At most one timeout job is tracked; startMonitorTimeout cancels the previous job before
     * launching a new one.
     */
    @Volatile
    private var timeoutMonitorJob: Job? = null

    /**
     * Number to in-call UI details. Only collectInCallUIQueryMemoryCacheAfter creates a list;
     * OnSuccess, OnFail and the timeout job only append to an existing one. The map is emptied
     * when an in-call UI query starts and after each report.
     */
    private val inCallUIQueryDetailMap: MutableMap<String, MutableList<MarkNumberQueryDetail>> =
            Collections.synchronizedMap(mutableMapOf())

    /**
     * Per-thread buffer; when the calling thread has no builder set, appends are dropped and the
     * after-hooks record a null trackErrorInfo.
     */
    @JvmStatic
    val trackErrorThreadLocalInfo = ThreadLocal<StringBuilder>()

    @JvmStatic
    fun appendTrackErrorThreadLocalInfo(errorInfo: String) {
        // Each entry ends with "#" and CRLF so that entries stay apart in the copied text.
        trackErrorThreadLocalInfo.get()?.append(errorInfo)?.append("#\r\n")
    }

    /**
     * Called at the end of every pairing report; cancelling the job also stops a pending -2
     * timeout record for the call just reported.
     */
    private fun clearState() {
        currentNetworkCapabilities = null
        blacklistappQueryDetail = null
        inCallUIQueryDetailMap.clear()
        timeoutMonitorJob?.cancel()
    }

    /**
     * 在[blacklistapp]（黑名单）执行全部查询操作完成后调用，记录其查询结果并按需上报
     *
     * @param detail 本次查询详情
     * @param result 查询结果
     */
    @JvmStatic
    fun collectBlackAppQueryAfter(detail: MarkNumberQueryDetail?, result: NumAllInfoItem?) {
        // return@runCatching leaves only this block; any exception is logged by onFailure and
        // never reaches the caller.
        kotlin.runCatching {
            LogUtil.d(TAG, "collectBlackAppQueryAfter")

            if (detail == null) {
                LogUtil.d(TAG, "collectBlackAppQueryAfter query detail is null")
                return@runCatching
            }

            val number: String? = detail.number
            if (number.isNullOrBlank()) {
                LogUtil.w(TAG, "collectBlackAppQueryAfter number is null or blank")
                return@runCatching
            }

            // A null result is marked with errorCode -1 instead of filled data.
            detail.endTime = System.currentTimeMillis()
            if (result == null) {
                detail.errorCode = -1
            } else {
                detail.fillData(result)
            }
            // Both pairing filters require queryEnd, so a detail without it can never pair.
            detail.queryEnd = true
            detail.trackErrorInfo = trackErrorThreadLocalInfo.get()?.toString()

            // Stored before pairing so that an in-call UI result arriving later can still pair
            // through reportIfNeedByInCallUI.
            blacklistappQueryDetail = detail

            reportIfNeedByBlacklist(number, detail)
        }.onFailure {
            LogUtil.e(TAG, "collectBlackAppQueryAfter : $it: ${it.message}")
        }
    }

    /**
     * 在[blacklistapp]（黑名单）开始进行来电号码查询操作前调用，记录来电号码、开始时间等信息
     *
     * @param requestData 查询请求中的来电号码、网络等信息
     * @return 本次查询详情
     */
    @JvmStatic
    fun collectBlackAppQueryBefore(requestData: RequestData?): MarkNumberQueryDetail? {
        // The return-null statements exit the whole function through the inline lambda; an
        // exception makes getOrNull return null after logging.
        return kotlin.runCatching {
            LogUtil.d(TAG, "collectBlackAppQueryBefore")

            // 1: 来电查询
            if (requestData == null || requestData.operationType != RequestData.OP_TYPE_IN_CALL) {
                LogUtil.d(TAG, "collectBlackAppQueryBefore not incoming call")
                return null
            }

            val number: String? = requestData.number
            if (number.isNullOrBlank()) {
                LogUtil.d(TAG, "collectBlackAppQueryBefore number is null or blank")
                return null
            }

            // Resolved from Binder.getCallingUid, which is the caller's uid only while a Binder
            // call is being handled.
            val callingPkgName = binderCallingPackage
            if (callingPkgName != PKG_NAME_OPLUS_BLACKLIST_APP && callingPkgName != PKG_NAME_COLOROS_BLACKLIST_APP) {
                LogUtil.d(TAG, "collectBlackAppQueryBefore not blacklistapp query")
                return null
            }

            val startTime = System.currentTimeMillis()

            // The timeout starts before the detail is returned, so it runs even if
            // collectBlackAppQueryAfter is never called.
            startMonitorTimeout(number)

            // The network lookup runs off the caller's thread and writes the shared field whenever
            // it finishes, which may be after a report has already been sent.
            GlobalScope.launch(Dispatchers.IO) {
                currentNetworkCapabilities = getNetworkCapabilities()
            }

            // The returned detail must be passed back to collectBlackAppQueryAfter; only that call
            // stores it for pairing.
            return MarkNumberQueryDetail(
                number = number,
                startTime = startTime,
                accessNetwork = requestData.isAccessNetwork
            )
        }.onFailure {
            LogUtil.e(TAG, "collectBlackAppQueryBefore : $it: ${it.message}")
        }.getOrNull()
    }

    /**
     * 在[blacklistapp]（黑名单）以外的方式进行内存缓存查询后调用，记录其查询结果并按需上报
     *
     * @param result 查询结果
     * @param memQueryDetail 本次内存查询详情
     */
    @JvmStatic
    fun collectInCallUIQueryMemoryCacheAfter(result: NumAllInfoItem?, memQueryDetail: MarkNumberQueryDetail?) {
        kotlin.runCatching {
            LogUtil.i(TAG, "collectInCallUIQueryMemoryCacheAfter")

            if (memQueryDetail == null) {
                LogUtil.i(TAG, "collectInCallUIQueryMemoryCacheAfter query detail is null")
                return@runCatching
            }

            val number: String? = memQueryDetail.number
            if (number.isNullOrBlank()) {
                LogUtil.w(TAG, "collectInCallUIQueryMemoryCacheAfter number is null or blank")
                return@runCatching
            }

            val endTime = System.currentTimeMillis()
            memQueryDetail.endTime = endTime
            // A new list replaces any earlier list for this number, so only details from this
            // query round can pair.
            val markNumberQueryDetailList = mutableListOf(memQueryDetail)

            // A null result leaves the detail's result fields as they were constructed; no error
            // code is set on this path.
            result?.let {
                memQueryDetail.fillData(it)
            }

            memQueryDetail.trackErrorInfo = trackErrorThreadLocalInfo.get()?.toString()

            inCallUIQueryDetailMap[number] = markNumberQueryDetailList

            // Reports at once when a blacklist detail is already stored and a finished entry
            // started within 500 ms of it.
            reportIfNeedByInCallUI(number, markNumberQueryDetailList)
        }.onFailure {
            LogUtil.e(TAG, "collectInCallUIQueryMemoryCacheAfter : $it: ${it.message}")
        }
    }

    /**
     * 在[blacklistapp]（黑名单）以外的方式进行来电号码查询操作前调用，记录来电号码、开始时间等信息
     *
     * @param requestData 查询请求中的来电号码、网络等信息
     * @return 本次查询详情
     */
    @JvmStatic
    fun collectInCallUIQueryMemoryCacheBefore(requestData: RequestData?): MarkNumberQueryDetail? {
        return kotlin.runCatching {
            LogUtil.d(TAG, "collectInCallUIQueryMemoryCacheBefore")

            if (requestData == null) {
                LogUtil.w(TAG, "collectInCallUIQueryMemoryCacheBefore requestData is null")
                return null
            }

            val number: String? = requestData.number
            if (number.isNullOrBlank()) {
                LogUtil.w(TAG, "collectInCallUIQueryMemoryCacheBefore number is null or blank")
                return null
            }

            val callingPkgName = binderCallingPackage
            if (callingPkgName == null || !callingPkgName.startsWith(PKG_NAME_PREFIX_PHONE)) {
                LogUtil.d(TAG, "collectInCallUIQueryMemoryCacheBefore not incallui query")
                return null
            }

            // Drops details left from any earlier call before a new in-call UI round begins.
            inCallUIQueryDetailMap.clear()

            val startTime = System.currentTimeMillis()

            return MarkNumberQueryDetail(
                number = number,
                startTime = startTime,
                accessNetwork = requestData.isAccessNetwork
            )
        }.onFailure {
            LogUtil.e(TAG, "collectInCallUIQueryMemoryCacheBefore : $it: ${it.message}")
        }.getOrNull()
    }

    /**
     * 在[blacklistapp]（黑名单）以外的方式进行来电号码查询操作完成后调用，记录其查询结果并按需上报
     *
     * @param number 来电号码
     * @param result 查询结果
     * @param memQueryDetail 本次内存查询详情
     */
    @JvmStatic
    fun collectInCallUIQueryOnSuccess(number: String?, result: NumAllInfoItem?, memQueryDetail: MarkNumberQueryDetail?) {
        kotlin.runCatching {
            if (number.isNullOrBlank()) {
                LogUtil.w(TAG, "collectInCallUIQueryOnSuccess number is null or blank")
                return@runCatching
            }

            if (memQueryDetail == null) {
                LogUtil.i(TAG, "collectInCallUIQueryOnSuccess memQueryDetail is null")
                return@runCatching
            }

            // Without a list seeded by the memory-cache step, or after a report or a new query has
            // cleared the map, the result is dropped.
            val markNumberQueryDetailList = inCallUIQueryDetailMap[number] ?: return@runCatching

            val startTime = memQueryDetail.startTime
            val endTime = System.currentTimeMillis()
            // Reuses the memory query's start time, so the pairing window is measured from the
            // start of the whole in-call lookup. Created not ended, it counts in the pairing
            // filters only if fillData sets queryEnd.
            val detail = MarkNumberQueryDetail(
                number = number,
                queryEnd = false,
                startTime = startTime,
                endTime = endTime,
                accessNetwork = memQueryDetail.accessNetwork
            )
            if (result != null) {
                detail.fillData(result)
            } else {
                // A null result is marked with errorCode -1, as on the blacklist side.
                detail.errorCode = -1
            }

            markNumberQueryDetailList.add(detail)

            reportIfNeedByInCallUI(number, markNumberQueryDetailList)
        }.onFailure {
            LogUtil.e(TAG, "collectInCallUIQueryOnSuccess : $it: ${it.message}")
        }
    }

    /**
     * 在[blacklistapp]（黑名单）以外的方式进行来电号码查询功能调用异常时调用（抛异常），记录其抛异常信息并上报
     *
     * @param msg 本次查询异常信息
     */
    @JvmStatic
    @JvmOverloads
    fun collectInCallUIQueryOnFail(number: String?, memQueryDetail: MarkNumberQueryDetail?, msg: String? = null, errorCode: Int = -3) {
        kotlin.runCatching {
            if (number.isNullOrBlank()) {
                LogUtil.w(TAG, "collectInCallUIQueryOnFail number is null or blank")
                return@runCatching
            }

            if (memQueryDetail == null) {
                LogUtil.i(TAG, "collectInCallUIQueryOnFail memQueryDetail is null")
                return@runCatching
            }

            val markNumberQueryDetailList = inCallUIQueryDetailMap[number] ?: return@runCatching

            val startTime = memQueryDetail.startTime
            val endTime = System.currentTimeMillis()
            // Failure records are marked ended and carry the caller's error code (-3 unless given)
            // and message, so they can pair and be reported.
            markNumberQueryDetailList.add(
                MarkNumberQueryDetail(
                    number = number,
                    queryEnd = true,
                    startTime = startTime,
                    endTime = endTime,
                    errorCode = errorCode,
                    errorMsg = msg
                )
            )

            reportIfNeedByInCallUI(number, markNumberQueryDetailList)
        }.onFailure {
            LogUtil.e(TAG, "collectInCallUIQueryOnFail : $it: ${it.message}")
        }
    }

    /**
     * Candidates must be finished in-call UI details for the same number, both start times must be
     * non-zero, and the gap must be under 500 ms. Example: blacklist start 10,000 and in-call
     * start 9,700 give a gap of 300 and pair; an in-call start of 9,500 gives 500 and does not.
     * Only the matching subset is passed to report.
     */
    private fun reportIfNeedByBlacklist(number: String, blacklistappQueryDetail: MarkNumberQueryDetail) {
        val filter = inCallUIQueryDetailMap[number]?.filter {
            it.number == number && blacklistappQueryDetail.startTime != 0L &&
                    it.startTime != 0L &&
                    abs(blacklistappQueryDetail.startTime - it.startTime) < INTERVAL_INCALLUI_AND_BLACKLIST &&
                    it.queryEnd
        }
        if (filter.isNullOrEmpty()) {
            return
        }

        report(number, currentNetworkCapabilities, blacklistappQueryDetail, filter)
    }

    /**
     * Needs a stored blacklist detail. The filter only checks that a matching finished entry
     * exists; the full list goes to report, which then picks the last finished entry.
     */
    private fun reportIfNeedByInCallUI(number: String, markNumberQueryDetailList: List<MarkNumberQueryDetail>) {
        val detail = blacklistappQueryDetail ?: return

        val filter = markNumberQueryDetailList.filter {
            it.queryEnd && it.number == number &&
                    abs(it.startTime - detail.startTime) < INTERVAL_INCALLUI_AND_BLACKLIST

        }
        if (filter.isNotEmpty()) {
            report(number, currentNetworkCapabilities, detail, markNumberQueryDetailList)
        }
    }

    // sourceType: 0 内存, 2 内置, 1 数据库, 3 网络
    private fun updateHitInfo(detail: MarkNumberQueryDetail?, hitInfo: QueryHitInfo?) {
        // Exactly one bucket grows per call when hitInfo is non-null. A null detail has a null
        // sourceType and falls into otherHit, so a pairing with no finished in-call detail counts
        // as "other" on that side.
        if (detail?.sourceType == 0) {
            hitInfo?.memHit += 1
        } else if (detail?.sourceType == 2) {
            hitInfo?.internalHit += 1
        } else if (detail?.sourceType == 1) {
            hitInfo?.databaseHit += 1
        } else if (detail?.sourceType == 3) {
            hitInfo?.networkHit += 1
        } else {
            hitInfo?.otherHit += 1
        }
    }

    /**
     * The whole statistics object is written as JSON after every pairing, so counts survive a
     * process restart.
     */
    private fun updateQueryStatistics(statistics: MarkNumberQueryStatistics) {
        SP.edit {
            putString(SP_KEY_QUERY_STATISTICS, GsonHelper.toJson(statistics))
        }
    }

    /**
     * The last finished in-call detail is the one compared. Counters grow on every pairing, but an
     * event is sent only when that detail is missing or differs in markType, markCount or
     * isCustomMark; for example, the same type and count 5 on both sides is counted only. The
     * number is masked with StringUtil.logGarbleMiddle before sending, and clearState makes each
     * pairing report once.
     */
    private fun report(number: String, networkCapabilities: String?, blacklistappQueryDetail: MarkNumberQueryDetail,
                       markNumberQueryDetailList: List<MarkNumberQueryDetail>?) {
        val inCallUIQueryDetail = markNumberQueryDetailList?.lastOrNull {
            it.queryEnd
        }

        markNumberQueryHitStatistics.total += 1
        updateHitInfo(blacklistappQueryDetail, markNumberQueryHitStatistics.blacklistHitInfo)
        updateHitInfo(inCallUIQueryDetail, markNumberQueryHitStatistics.inCallUIHitInfo)
        updateQueryStatistics(markNumberQueryHitStatistics)

        if (inCallUIQueryDetail == null ||
                blacklistappQueryDetail.markType != inCallUIQueryDetail.markType ||
                blacklistappQueryDetail.markCount != inCallUIQueryDetail.markCount ||
                blacklistappQueryDetail.isCustomMark != inCallUIQueryDetail.isCustomMark) {
            val params = mapOf(
                    "number" to StringUtil.logGarbleMiddle(number),
                    "networkCapabilities" to (networkCapabilities ?: ""),
                    "blacklistappQueryDetail" to GsonHelper.toJson(blacklistappQueryDetail),
                    "inCallUIQueryDetails" to GsonHelper.toJson(markNumberQueryDetailList)
            )
            StatisticsActionUtils.addCommonUserAction(
                    CommonApplication.getContext(),
                    USER_NUMBER_RECOGNITION,
                    USER_BLACKLIST_APP_INTERCEPT_FAIL,
                    params
            )
        }

        clearState()
    }

    /**
     * Every value is sent as a string; sauUpdateTime is 0 when updateSauUpdateTime was never
     * called.
     */
    private fun reportNegativeInfo(currentTime: Long, negativeMarkNumberQueryHitInfo: QueryHitInfo) {
        val map = mutableMapOf<String, String>()

        map["currentTime"] = currentTime.toString()
        map["tedLastUpdateTime"] = NumberEngineManager.getLastUpdateTime(TedNumberApplication.getApplication()).toString()
        map["sauUpdateTime"] = SP.getLong(SP_KEY_SAU_LAST_UPDATE_TIME, 0L).toString()
        map["memHit"] = negativeMarkNumberQueryHitInfo.memHit.toString()
        map["internalHit"] = negativeMarkNumberQueryHitInfo.internalHit.toString()
        map["databaseHit"] = negativeMarkNumberQueryHitInfo.databaseHit.toString()
        map["networkHit"] = negativeMarkNumberQueryHitInfo.networkHit.toString()
        map["localHit"] = negativeMarkNumberQueryHitInfo.localHit.toString()
        map["otherHit"] = negativeMarkNumberQueryHitInfo.otherHit.toString()
        map["networkTimeoutHit"] = negativeMarkNumberQueryHitInfo.networkTimeout.toString()
        map["total"] = negativeMarkNumberQueryHitInfo.total.toString()
        map["deviceId"] = NumberEngineManager.getDeviceId().toString()
        map["version"] = NEGATIVE_MARK_QUERY_STATISTICS_VERSION.toString()

        StatisticsActionUtils.addCommonUserAction(
            CommonApplication.getContext(),
            USER_NUMBER_RECOGNITION,
            USER_NEGATIVE_MARK_NUMBER_QUERY_STATISTICS,
            map
        )
    }

    /**
     * Flattens the paired-query counters for both sides into one event, together with the current
     * online-recognition switch state.
     */
    private fun report(currentTime: Long, statistics: MarkNumberQueryStatistics) {
        val map = mutableMapOf<String, String>()

        map["currentTime"] = currentTime.toString()
        map["tedLastUpdateTime"] = NumberEngineManager.getLastUpdateTime(TedNumberApplication.getApplication()).toString()
        map["total"] = statistics.total.toString()
        map["blacklistMemHit"] = statistics.blacklistHitInfo.memHit.toString()
        map["blacklistInternalHit"] = statistics.blacklistHitInfo.internalHit.toString()
        map["blacklistDatabaseHit"] = statistics.blacklistHitInfo.databaseHit.toString()
        map["blacklistNetworkHit"] = statistics.blacklistHitInfo.networkHit.toString()
        map["blacklistOtherHit"] = statistics.blacklistHitInfo.otherHit.toString()
        map["incalluiMemHit"] = statistics.inCallUIHitInfo.memHit.toString()
        map["incalluiInternalHit"] = statistics.inCallUIHitInfo.internalHit.toString()
        map["incalluiDatabaseHit"] = statistics.inCallUIHitInfo.databaseHit.toString()
        map["incalluiNetworkHit"] = statistics.inCallUIHitInfo.networkHit.toString()
        map["incalluiOtherHit"] = statistics.inCallUIHitInfo.otherHit.toString()

        map["switch_on"] = PreferenceUtils.isOnlineRecognizeSwitchOn(TedNumberApplication.getApplication()).toString()

        StatisticsActionUtils.addCommonUserAction(
                CommonApplication.getContext(),
                USER_NUMBER_RECOGNITION,
                USER_INCALL_MARK_NUMBER_QUERY_STATISTICS,
                map
        )
    }

    /**
     * Runs on the Default dispatcher. The first call ever only records a baseline time, and force
     * does not skip this. After that, a report goes out when at least 24 h have passed or force is
     * set. Example: last 1,000 and now 86,401,000 give exactly 86,400,000, which is not below the
     * interval, so it reports. Counters are reset in memory, and their SP keys are removed
     * together with the new report time.
     */
    @JvmStatic
    @JvmOverloads
    fun reportQueryStatisticsIfNeed(force: Boolean = false) {
        GlobalScope.launch(Dispatchers.Default) {
            kotlin.runCatching {
                val currentTime = System.currentTimeMillis()
                val lastReportTime = SP.getLong(SP_KEY_LAST_REPORT_TIME, 0L)
                if (lastReportTime == 0L) {
                    SP.edit { putLong(SP_KEY_LAST_REPORT_TIME, currentTime) }
                    LogUtil.i(TAG, "process first start, don't report daily")
                    // return@launch ends the coroutine from inside runCatching, so nothing is sent
                    // on this run.
                    return@launch
                }

                if (currentTime - lastReportTime < QUERY_DAILY_REPORT_INTERVAL
                    && !force
                ) {
                    LogUtil.i(TAG, "process start interval less than 24h")
                } else {
                    LogUtil.i(TAG, "start report daily")
                    report(currentTime, markNumberQueryHitStatistics)
                    reportNegativeInfo(currentTime, negativeMarkNumberQueryHitInfo)

                    markNumberQueryHitStatistics.reset()
                    negativeMarkNumberQueryHitInfo.reset()
                    SP.edit {
                        putLong(SP_KEY_LAST_REPORT_TIME, currentTime)
                        remove(SP_KEY_QUERY_STATISTICS)
                        remove(SP_KEY_NEGATIVE_MARK_QUERY_STATISTICS)
                    }
                }
            }.onFailure {
                LogUtil.e(TAG, "reportQueryStatisticsIfNeed : $it: ${it.message}")
            }
        }
    }

    /**
     * After 11 s, if the number still has an in-call list, a -2 record is appended using the first
     * memory-source detail's start time and network flag. Without such a detail the start time is
     * 0, so the record cannot fall within 500 ms of a real blacklist start. Pairing is then tried
     * again.
     */
    private fun startMonitorTimeout(number: String) {
        timeoutMonitorJob?.cancel()
        timeoutMonitorJob = GlobalScope.launch(Dispatchers.IO) {
            delay(INCALL_UI_CALLBACK_TIMEOUT)
            // 超时仍未结束时补一条超时记录（errorCode -2）
            inCallUIQueryDetailMap[number]?.let { details ->
                val firstDetail = details.filter {
                    it.sourceType == 0
                }.firstOrNull()
                val accessNetwork = firstDetail?.accessNetwork ?: false
                val startTime = firstDetail?.startTime ?: 0L
                val endTime = System.currentTimeMillis()
                details.add(
                    MarkNumberQueryDetail(
                        number = number,
                        queryEnd = true,
                        startTime = startTime,
                        endTime = endTime,
                        errorCode = -2,
                        accessNetwork = accessNetwork
                    )
                )
                reportIfNeedByInCallUI(number, details)
            }
        }
    }

    @JvmStatic
    fun getErrorMsg(t: Throwable?): String {
        // A null throwable gives "null:null", because both template parts print null.
        return "$t:${t?.message}"
    }

    /**
     * Looked up again on every access rather than cached, so it reflects the current Binder
     * caller.
     */
    private val binderCallingPackage: String?
        get() {
            return CommonApplication.getContext().packageManager.getNameForUid(
                Binder.getCallingUid()
            )
        }

    /**
     * Returns an empty string when there is no connectivity manager or active network, and null on
     * an exception. When getNetworkCapabilities gives null, apply returns early and the result is
     * an empty string. Each listed name is followed by " & ", including the last one, for example
     * "Transports : WIFI & ".
     */
    private fun getNetworkCapabilities(): String? {
        return kotlin.runCatching {
            val connectivityManager = CommonApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val network = connectivityManager?.activeNetwork
            if (connectivityManager == null || network == null) {
                return ""
            }
            StringBuilder().apply {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return@apply

                append("Transports : ")
                NET_TRANSPORT_TYPES.forEach { (type, name) ->
                    if (networkCapabilities.hasTransport(type)) {
                        append(name)
                        append(" & ")
                    }
                }

                append("\nCapabilities: ")
                NET_CAPABILITIES.forEach { (type, name) ->
                    if (networkCapabilities.hasCapability(type)) {
                        append(name)
                        append(" & ")
                    }
                }

                append("\nLinkUpBandwidth>=")
                append(networkCapabilities.linkUpstreamBandwidthKbps)
                append("Kbps")
                append("\nLinkDnBandwidth>=")
                append(networkCapabilities.linkDownstreamBandwidthKbps)
                append("Kbps")
                append("\nSignalStrength: ")
                append(networkCapabilities.signalStrength)
            }.toString()
        }.getOrNull()
    }

    // source: 0 内存, 1 数据库, 2 内置, 3 网络
    fun collectNegativeQueryInfo(numAllInfoItem: NumAllInfoItem) {
        kotlin.runCatching {
            // total grows on every call, but it is persisted only when one of the branches below
            // writes the counters.
            negativeMarkNumberQueryHitInfo.total += 1

            val markerData = numAllInfoItem.callerIdItem?.markerData
            // Only negative marks that are not custom are counted by source; source 3 goes to
            // localHit when isSame, otherwise to networkHit.
            if (markerData?.isNegativeMark == true && !markerData.isCustomMark) {
                if (numAllInfoItem.source == 0) {
                    negativeMarkNumberQueryHitInfo.memHit += 1
                } else if (numAllInfoItem.source == 1) {
                    negativeMarkNumberQueryHitInfo.databaseHit += 1
                } else if (numAllInfoItem.source == 2) {
                    negativeMarkNumberQueryHitInfo.internalHit += 1
                } else if (numAllInfoItem.source == 3) {
                    if (numAllInfoItem.isSame) {
                        negativeMarkNumberQueryHitInfo.localHit += 1
                    } else {
                        negativeMarkNumberQueryHitInfo.networkHit += 1
                    }
                } else {
                    negativeMarkNumberQueryHitInfo.otherHit += 1
                }

                SP.edit {
                    putString(SP_KEY_NEGATIVE_MARK_QUERY_STATISTICS, GsonHelper.toJson(negativeMarkNumberQueryHitInfo))
                }
            } else if (numAllInfoItem.isNetworkTimeout) {
                negativeMarkNumberQueryHitInfo.networkTimeout += 1

                SP.edit {
                    putString(SP_KEY_NEGATIVE_MARK_QUERY_STATISTICS, GsonHelper.toJson(negativeMarkNumberQueryHitInfo))
                }
            }
        }.onFailure {
            LogUtil.e(TAG, "collectNegativeQueryInfo : $it: ${it.message}")
        }
    }

    /**
     * Records the current time, which reportNegativeInfo later sends as sauUpdateTime.
     */
    fun updateSauUpdateTime() {
        SP.edit {
            putLong(SP_KEY_SAU_LAST_UPDATE_TIME, System.currentTimeMillis())
        }
    }

    @JvmStatic
    fun dump(writer: PrintWriter) {
        writer.println()

        // TAG is printed straight before "total" with no separator, and the negative counters go
        // on their own line starting with ", ".
        writer.print(TAG)
        writer.print("total : ${markNumberQueryHitStatistics.total}")
        writer.print(", blacklistHitInfo: ${markNumberQueryHitStatistics.blacklistHitInfo}")
        writer.println(", inCallUIHitInfo: ${markNumberQueryHitStatistics.inCallUIHitInfo}")
        writer.println(", negativeMarkNumberQueryHitInfo: ${negativeMarkNumberQueryHitInfo}")
    }
}
