/*
 * Answers caller-ID lookups, user marks and name or mark corrections by going through
 * HarassDetector, with DiskCache checked before any detector query. initNetworkAccess has to run
 * first: it stores the network flag, reads the region and starts HarassDetector.initAll on the
 * pool. Every query, retry and upload then blocks in awaitSdkInit until that first init ends. A
 * lookup returns a local result built from a stored mark when one exists; otherwise it runs a
 * detector query and parses the JSON with NumInfoParser, putting a locally stored name over the
 * parsed one. Mark and correction calls write DiskCache, then upload, and the retry methods
 * re-send rows read from PendingUploads; all of these run one at a time under uploadLock.
 */
package com.oplus.number.engine

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.os.Binder
import android.provider.Settings
import com.calrorix.android.contacts.common.util.TedPhoneUtil
import com.calrorix.number.CommonApplication
import com.calrorix.number.common.R
import com.calrorix.number.utils.CountryDetector
import com.calrorix.number.utils.DefaultPoolExecutor
import com.calrorix.number.utils.LogUtil
import com.calrorix.number.utils.RegionCompatUtils
import com.calrorix.number.utils.StringUtil
import com.calrorix.sdk.yellow.IListCallback
import com.calrorix.sdk.yellow.ISingleCallback
import com.calrorix.sdk.yellow.entry.CallerIdItem
import com.calrorix.sdk.yellow.entry.NumAllInfoItem
import com.calrorix.sdk.yellow.entry.RequestData
import data.DiskCache
import data.LocalInfo
import data.PendingUploads
import number.engine.NumberEngine
import harass.detect.HarassDetector
import harass.detect.QueryCallback
import harass.detect.QueryParams
import parser.MarkConverter
import parser.NumInfoParser
import java.util.concurrent.CountDownLatch
import org.json.JSONObject

/**
 * TED号码识别引擎的实现
 */
object OplusNumberEngine : NumberEngine {

    private const val TAG = "OplusNumberEngine"

    /**
     * Settings.System key holding the accepted notice version; showNoticeIfNeeded treats only the
     * value 1 as accepted, and a missing key reads as 0.
     */
    private const val AGREE_VERSION_KEY = "number_recognition_user_notice_agree_version"

    /**
     * Gates the logging of full query results in the lookup paths.
     */
    private val DEBUG : Boolean = false

    /**
     * Kept in a singleton for the whole process, hence the lint suppression; the declared type
     * makes it the Application instance, not an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private val application: Application = CommonApplication.getContext()

    // 已同意协议的供应商编号
    @Volatile
    private var supplierIds = intArrayOf(1)

    /**
     * Set by initNetworkAccess to its enable argument on the caller's thread and read on pool and
     * broadcast threads. isReady returns it, the uploads pass it on, and the locale receiver hands
     * it to initAll.
     */
    @Volatile
    private var initialized : Boolean = false

    @Volatile
    private var sdkInitialized = false
    private val sdkInitLatch = CountDownLatch(1)

    /**
     * Read and written only inside the synchronized getRegion, so at most one locale receiver is
     * registered.
     */
    private var regionReceiverRegistered = false

    /**
     * Becomes true only after registration succeeds; if registerContentObserver throws, it stays
     * false and the next initNetworkAccess tries to register again.
     */
    private var agreeVersionObserverRegistered = false

    // Uploads and re-sends of pending rows run one at a time, so a row is not sent twice.
    private val uploadLock = Any()

    /**
     * 获取本地识别结果
     */
    private fun getLocalNumInfo(localInfo : LocalInfo?, request: RequestData): NumAllInfoItem? {
        // Only a non-empty mark produces a local result. A LocalInfo that holds just a name falls
        // through to the network query, where parseWithLocalInfo applies that name.
        if (localInfo != null && !localInfo.mark.isNullOrEmpty()) {
            LogUtil.d(TAG, "getLocalNumInfo : ${StringUtil.logGarbleMiddle(request.getNumber())}, ${localInfo.mark}")
            val origNumber = request.getOrigNumber()
            val number = request.getNumber()
            val item = CallerIdItem()
            val markInfo = CallerIdItem.MarkerData()
            markInfo.setClassify(localInfo.mark)
            markInfo.setCounter(0)
            // The tag type is the classify's position in MARK_ARRAY, so a stored mark that is not
            // in the array gets -1 from indexOf.
            markInfo.setTagTyp(CallerIdItem.MarkerData.MARK_ARRAY.indexOf(markInfo.getClassify()))
            markInfo.setIsNoMark(CallerIdItem.MarkerData.NO_MARK == markInfo.getClassify())
            // Every local result is flagged as custom, whatever the classify is.
            markInfo.setIsCustomMark(true)
            item.setMarkerData(markInfo)
            // Local results always carry supplier type 0 and keep both the normalized and the
            // original number from the request.
            return NumAllInfoItem(
                number = number,
                numberSupplierType = 0,
                originNumber = origNumber,
                callerIdItem = item,
            )
        }
        return null
    }

    /**
     * 查询已同意协议的供应商编号
     *
     * @return
     */
    private fun queryAgreeSupplierIds(): IntArray {
        // The agree version is only read and logged. The result is [1] both when the read succeeds
        // and when runCatching catches a failure.
        return runCatching {
            val agreeVersion = Settings.System.getInt(application.contentResolver, AGREE_VERSION_KEY, 0)
            LogUtil.i(TAG, "Agree Version $agreeVersion")
            intArrayOf(1)
        }.onFailure {
            LogUtil.e(TAG, "getNumberSuppliers fail : $it ${it.message}")
        }.getOrDefault(intArrayOf(1))
    }

    /**
     * 读取用户设置的区域，首次调用时注册区域变化的监听
     */
    @Synchronized
    private fun getRegion(): String {
        // @Synchronized makes sure two first callers cannot both see the flag as false and
        // register two receivers. The region is read on every call, so callers always get the
        // current user setting.
        val userSetRegion = RegionCompatUtils.getUserSetRegion()
        if (!regionReceiverRegistered) {
            application.registerReceiver(object : BroadcastReceiver() {
                // The receiver keeps its own last-seen region, starting from the value read when
                // it was registered. Example: registered with "X", then a locale change that reads
                // "Y" re-runs initAll with "Y"; a second change that still reads "Y" does nothing.
                private var region = userSetRegion

                private fun applyRegion(newestRegion: String) {
                    // Reads initialized at the moment it runs, so a re-init after a region change
                    // uses the latest network flag and not the one from registration time.
                    HarassDetector.getInstance()
                            .initAll(application, initialized, newestRegion)
                }

                override fun onReceive(context: Context?, intent: Intent?) {
                    when (intent?.action) {
                        Intent.ACTION_LOCALE_CHANGED -> {
                            val newestRegion = RegionCompatUtils.getUserSetRegion()
                            LogUtil.i(
                                TAG,
                                "onReceive ACTION_LOCALE_CHANGED $newestRegion",
                            )
                            if (newestRegion != region) {
                                // A receiver registered without a Handler runs onReceive on the
                                // main thread, so the re-init is handed to the pool.
                                DefaultPoolExecutor.getThreadPoolExecutorInstance()
                                        .execute { applyRegion(newestRegion) }
                            }
                            // Assigned even when unchanged, so the next broadcast is always
                            // compared with the most recent region.
                            region = newestRegion
                        }
                    }
                }
            }, IntentFilter(Intent.ACTION_LOCALE_CHANGED)
            )
            regionReceiverRegistered = true
        }

        return userSetRegion
    }

    /**
     * Reports the network flag from initNetworkAccess, not whether SDK init has finished;
     * sdkInitialized tracks that.
     */
    override fun isReady() : Boolean {
        return initialized
    }

    /**
     * sdkInitialized is set only after initAll returns. The latch opens either way, so waiters do
     * not hang when initAll throws on the pool thread.
     */
    private fun initSdk(enable: Boolean, region: String) {
        try {
            HarassDetector.getInstance().initAll(application, enable, region)
            sdkInitialized = true
        } finally {
            sdkInitLatch.countDown()
        }
    }

    /**
     * Order matters here. initialized is set first so uploads and the locale receiver see the new
     * flag, the region is read (and the receiver registered) on the caller's thread, and init runs
     * on the pool. The method returns before init ends, and callers wait later in awaitSdkInit.
     */
    override fun initNetworkAccess(enable: Boolean) {
        initialized = enable
        val region = getRegion()
        LogUtil.i(TAG, "init $enable, region = $region")
        DefaultPoolExecutor.getThreadPoolExecutorInstance().execute {
            initSdk(enable, region)
        }
        registerAgreeVersionObserver()
    }

    /**
     * 注册用户协议版本变化的监听
     */
    private fun registerAgreeVersionObserver() {
        // The ids are read on every call, so supplierIds is set even if the setting never changes;
        // the observer is registered once. Any failure here, including registration, is swallowed
        // and leaves the previous ids. The observer also fires for descendant URIs.
        runCatching {
            supplierIds = queryAgreeSupplierIds()
            if (agreeVersionObserverRegistered) {
                return@runCatching
            }
            application.contentResolver.registerContentObserver(
                    Settings.System.getUriFor(AGREE_VERSION_KEY), true, object : ContentObserver(null) {
                        override fun onChange(selfChange: Boolean) {
                            super.onChange(selfChange)
                            LogUtil.i(TAG, "onChange")
                            supplierIds = queryAgreeSupplierIds()
                        }
                    })
            agreeVersionObserverRegistered = true
        }
    }

    /**
     * Only logs the path; nothing is stored or passed on.
     */
    override fun setDataPath(path: String) {
        LogUtil.i(TAG, "sauUpdate = $path")
    }

    /**
     * The `network` argument is not read; network use comes from request.isAccessNetwork(). Any
     * exception, including a null query result hitting the !! below, makes this return null after
     * logging.
     */
    override fun getNumInfo(request: RequestData, network: Boolean): NumAllInfoItem? {
        return runCatching {
            awaitSdkInit()
            val number = request.getNumber()
            val localInfo = DiskCache.getLocalInfo(number)
            // Because runCatching is inline, this return exits getNumInfo itself, so a local mark
            // skips the region read and the detector query.
            getLocalNumInfo(localInfo, request)?.let {
                return it
            }
            val context = application
            val currentCountryIso = CountryDetector.getInstance(context).getCurrentCountryIso()

            // The second argument is 0 for in-call requests and 1 for every other operation type.
            val queryRequest = QueryParams(
                request.getNumber(),
                if (request.getOperationType() == RequestData.OP_TYPE_IN_CALL) 0 else 1,
                context,
                currentCountryIso,
            )
            // Duration, operation type and ring time are added only when the improvement switch
            // reads exactly 1.
            if (isExperienceImprovementEnabled()) {
                queryRequest.setQueryParams(
                    request.getDuration(),
                    request.getOperationType(),
                    request.getRingTime(),
                    "",
                )
            }
            val region = getRegion()
            val result = HarassDetector.getInstance().querySync(
                queryRequest,
                request.getTimeout().toInt(),
                request.isAccessNetwork(),
                supplierIds,
                region,
            )
            if (DEBUG) {
                LogUtil.i(
                    TAG,
                    "region = $region, currentCountryIso = $currentCountryIso, " +
                            "${StringUtil.logGarbleMiddle(request.getNumber())} : getNumInfo : $result",
                )
            }
            // The network result is parsed and, when a local name exists, that name replaces the
            // parsed one.
            parseWithLocalInfo(result!!, request, localInfo)
        }.onFailure {
            LogUtil.e(TAG, "getNumInfo $it ${it.message}")
        }.getOrNull()
    }

    /**
     * Returns null, after logging, whenever the detector throws.
     */
    override fun getDeviceId(): String? {
        return runCatching {
            HarassDetector.getDeviceId(application)
        }.onFailure {
            LogUtil.e(TAG, "getDeviceId : $it ${it.message}")
        }.getOrNull()
    }

    /**
     * Keeps only supplier codes 1, 3 and 4 and pairs each with a localized label and the
     * detector's description. Example: {1:"a", 2:"b"} becomes {1:(label,"a")}. Returns null when
     * the code map is null and an empty map when no code is known.
     */
    override fun getNumberSupplierInfo() : Map<Int, Pair<String, String>>? {
        val codeMap = HarassDetector.getInstance().getCodeMap(CommonApplication.getContext()) ?: return null
        val map = mutableMapOf<Int, Pair<String, String>>()
        codeMap.forEach { (code, desc) ->
            when (code) {
                1 -> {
                    map[code] = Pair(application.getString(R.string.number_provider_teddy), desc)
                }
                3 -> {
                    map[code] = Pair(application.getString(R.string.number_provider_qiyuan), desc)
                }
                4 -> {
                    map[code] = Pair(application.getString(R.string.number_provider_baidu), desc)
                }
            }
        }
        return map
    }

    override fun getLastUpdateTime(context: Context): Long {
        LogUtil.i(TAG, "getLastUpdateTime")
        // Asks for the cache time of supplier 1 in the current region; on a first call, getRegion
        // also registers the locale receiver.
        return HarassDetector.getCacheTime(context, 1, getRegion())
    }

    /**
     * Returns whatever the detector gives back at once and may also report through the callback. A
     * local hit returns directly and the callback is never invoked. If queryEntry returns null,
     * only the callback can deliver a result.
     */
    override fun getNumInfoAsync(
        request: RequestData,
        network: Boolean,
        callback: ISingleCallback?,
    ): NumAllInfoItem? {
        return runCatching {
            awaitSdkInit()
            // Runs before the cache lookup, so the notice check happens even when a local mark
            // answers the query.
            showNoticeIfNeeded()
            val number = request.getNumber()
            val localInfo = DiskCache.getLocalInfo(number)
            getLocalNumInfo(localInfo, request)?.let { localNumInfo ->
                return localNumInfo
            }

            val context = application
            val currentCountryIso = CountryDetector.getInstance(context).getCurrentCountryIso()
            val queryRequest = QueryParams(
                request.getNumber(),
                if (request.getOperationType() == RequestData.OP_TYPE_IN_CALL) 0 else 1,
                context,
                currentCountryIso,
            )
            if (isExperienceImprovementEnabled()) {
                queryRequest.setQueryParams(
                    request.getDuration(),
                    request.getOperationType(),
                    request.getRingTime(),
                    "",
                )
            }
            val region = getRegion()
            // The timeout is fixed at 10000 here, whatever request.getTimeout() holds.
            val resultJson = HarassDetector.getInstance().queryEntry(
                queryRequest,
                10000,
                request.isAccessNetwork(),
                supplierIds,
                QueryResultCallback(callback, request, localInfo),
                region,
            )
            if (DEBUG) {
                LogUtil.d(
                    TAG,
                    "region = $region, currentCountryIso = $currentCountryIso getNumInfoAsync : $resultJson",
                )
            }
            // This immediate result is parsed without the local-name overlay; only the callback
            // path applies it.
            resultJson?.let {
                NumInfoParser.parse(it, request.getNumber(), request.getOrigNumber())
            }
        }.onFailure {
            LogUtil.e(TAG, "getNumInfoFromMemCache $it ${it.message}")
        }.getOrNull()
    }

    /**
     * 查询结果回调适配器
     *
     * 将网络查询结果解析为 NumAllInfoItem 并通知调用方。
     * 本地记录有名称时使用该名称。
     */
    private class QueryResultCallback(
        private val callback: ISingleCallback?,
        private val request: RequestData,
        private val localInfo: LocalInfo?,
    ) : QueryCallback {
        /**
         * A null result is only logged, so the caller gets neither onSuccess nor onFail for it.
         */
        override fun onResult(result: JSONObject?) {
            if (result != null) {
                if (DEBUG) {
                    LogUtil.d(TAG, "onQueryResult : $result")
                }
                callback?.onSuccess(parseWithLocalInfo(result, request, localInfo))
            } else {
                LogUtil.e(TAG, "onQueryResult jsonObject is null")
            }
        }

        override fun onError(reason: String?) {
            LogUtil.e(TAG, "onQueryResult onFailure = $reason")
            // Every detector error reaches the caller as code -3 with the detector's reason text.
            callback?.onFail(-3, reason)
        }
    }

    /**
     * Logs the new state and passes the flag on to the detector.
     */
    override fun setLogEnabled(enable: Boolean) {
        LogUtil.i(TAG, "setLoggable = $enable")
        HarassDetector.setLogEnabled(enable)
    }

    /**
     * 异步批量查询号码信息，结果通过回调返回
     *
     * @param requestDataList
     * @param callback
     */
    override fun getItemListAsync(
        requestDataList: MutableList<RequestData>,
        callback: IListCallback?,
    ) {
        // Returns at once; the batch runs on the pool, and the callback is invoked from that pool
        // thread.
        DefaultPoolExecutor.getThreadPoolExecutorInstance().execute {
            queryBatchAndNotify(requestDataList, callback)
        }
    }

    override fun getCategories(): List<String>? {
        return runCatching {
            // Returns null, after logging, if the classify list cannot be read.
            CallerIdItem.MarkerData.getSystemMarkClassifies(CommonApplication.getContext())

        }.onFailure {
            LogUtil.e(TAG, "getSystemMarkClassifies $it ${it.message}")
        }.getOrNull()
    }

    /**
     * Holds uploadLock across every upload in the loop, so a long pending list delays markNumber
     * and the correction calls until it finishes. Exceptions are not caught here and propagate to
     * the caller.
     */
    override fun retryFailedCorrectList() = synchronized(uploadLock) {
        awaitSdkInit()
        val cursor = PendingUploads.queryNameCursor()
        cursor.use {
            val indexPhone = cursor.getColumnIndex("phone")
            val indexName = cursor.getColumnIndex("name")
            val indexOldName = cursor.getColumnIndex("old_name")
            val indexRemark = cursor.getColumnIndex("remark")
            val indexContactInfo = cursor.getColumnIndex("contact_info")
            val indexSupplier = cursor.getColumnIndex("supplier")
            val indexData1 = cursor.getColumnIndex("data1")

            while (cursor.moveToNext()) {
                val phone = cursor.getString(indexPhone)
                val name = cursor.getString(indexName)
                val oldName = cursor.getString(indexOldName)
                val remark = cursor.getString(indexRemark)
                val contactInfo = cursor.getString(indexContactInfo)
                val supplier = cursor.getInt(indexSupplier)
                // A row with no stored region is re-sent with the current user region.
                val data1 = cursor.getString(indexData1) ?: getRegion()
                correctNameByNet(phone, name, oldName, remark, contactInfo, supplier, data1)
            }
        }
    }

    /**
     * Each row's mark column is sent as oldMark, so it is parsed as "value##type" by
     * correctMarkByNet, and the row's remark becomes the new name.
     */
    override fun retryFailedCorrectMarkList() = synchronized(uploadLock) {
        awaitSdkInit()
        val cursor = PendingUploads.queryRemarkCursor()
        cursor.use {
            val indexPhone = cursor.getColumnIndex("phone")
            val indexMark = cursor.getColumnIndex("mark")
            val indexRemark = cursor.getColumnIndex("remark")
            val indexContactInfo = cursor.getColumnIndex("contact_info")
            val indexSupplier = cursor.getColumnIndex("supplier")
            val indexData1 = cursor.getColumnIndex("data1")

            while (cursor.moveToNext()) {
                val phone = cursor.getString(indexPhone)
                val mark = cursor.getString(indexMark)
                val remark = cursor.getString(indexRemark)
                val contactInfo = cursor.getString(indexContactInfo)
                val supplier = cursor.getInt(indexSupplier)
                val data1 = cursor.getString(indexData1) ?: getRegion()
                correctMarkByNet(phone, mark, remark, contactInfo, supplier, data1)
            }
        }
    }

    /**
     * Clears only the detector's memory cache; DiskCache entries stay.
     */
    override fun clear() {
        runCatching {
            HarassDetector.clearMemoryCache()
        }.onFailure {
            LogUtil.e(TAG, "clear $it ${it.message}")
        }
    }

    /**
     * Re-sends stored marks one row at a time with the same lock and region fallback as the
     * correction retries.
     */
    override fun retryFailedMarkList() = synchronized(uploadLock) {
        awaitSdkInit()
        val cursor = PendingUploads.queryMarkCursor()
        cursor.use {
            val indexPhone = cursor.getColumnIndex("phone")
            val indexClassify = cursor.getColumnIndex("classify")
            val indexData1 = cursor.getColumnIndex("data1")

            while (cursor.moveToNext()) {
                val phone = cursor.getString(indexPhone)
                val classify = cursor.getString(indexClassify)
                val data1 = cursor.getString(indexData1) ?: getRegion()
                markNumberByNet(phone, classify, data1)
            }
        }
    }

    /**
     * The local write comes before the upload. If getFormatNumber returns null, the local call
     * still receives null, then the !! throws and the upload is skipped; runCatching logs that.
     * newMark is passed in the remark position, so it is uploaded as both name and remark.
     */
    override fun correctMark(
        originNumber: String,
        oldMark: String?,
        newMark: String?,
        contactInfo: String?,
        supplier: Int,
    ): Unit = synchronized(uploadLock) {
        runCatching {
            awaitSdkInit()
            val formatNumber = TedPhoneUtil.getFormatNumber(originNumber)
            val region = getRegion()
            val localCorrectRet =
                DiskCache.localCorrectMark(formatNumber, oldMark, newMark, contactInfo, supplier, region)
            val post = correctMarkByNet(formatNumber!!, oldMark, newMark, contactInfo, supplier, region)
            LogUtil.i(
                TAG, "numberRegion: $region, correctMark: ${StringUtil.logGarbleMiddle(formatNumber)}" +
                        " localCorrectRet = $localCorrectRet, netRet = $post",
            )
        }.onFailure {
            LogUtil.e(TAG, "correctMark $it ${it.message}")
        }
    }

    /**
     * Same order as correctMark: local write first, then upload. If the normalized number is null,
     * the upload is dropped and the failure is only logged.
     */
    override fun correctName(
        originNumber: String,
        newName: String?,
        oldName: String?,
        remark: String?,
        contactInfo: String?,
        supplier: Int,
    ): Unit = synchronized(uploadLock) {
        runCatching {
            awaitSdkInit()
            val formatNumber = TedPhoneUtil.getFormatNumber(originNumber)
            val numberRegion = getRegion()
            val localCorrectRet = DiskCache.localCorrectName(
                formatNumber,
                newName,
                oldName,
                remark,
                contactInfo,
                supplier,
                numberRegion,
            )
            val post = correctNameByNet(
                formatNumber!!,
                newName,
                oldName,
                remark,
                contactInfo,
                supplier,
                numberRegion,
            )
            LogUtil.i(
                TAG, "region: $numberRegion, correctName: ${StringUtil.logGarbleMiddle(formatNumber)}" +
                        " localCorrectRet = $localCorrectRet, netRet = $post",
            )
        }.onFailure {
            LogUtil.e(TAG, "correctName $it ${it.message}")
        }
    }

    /**
     * markType and classifyText go only to the local store; the upload sends just the converted
     * classify and the region. operationType is not used.
     */
    override fun markNumber(
        originNumber: String,
        markClassify: String,
        markType: Int,
        classifyText: Int,
        operationType: Int,
    ): Unit = synchronized(uploadLock) {
        runCatching {
            awaitSdkInit()
            val formatNumber = TedPhoneUtil.getFormatNumber(originNumber)
            val numberRegion = getRegion()
            val localMarkRet =
                DiskCache.localMarkNumber(formatNumber, markClassify, markType, classifyText)
            val post = markNumberByNet(formatNumber!!, markClassify, numberRegion)
            LogUtil.i(
                TAG, "region:$numberRegion, markNumber: " +
                        "${StringUtil.logGarbleMiddle(formatNumber)} localMarkRet = $localMarkRet, net = $post",
            )
        }.onFailure {
            LogUtil.e(TAG, "markNumber $it ${it.message}")
        }
    }

    override fun setSyncEnabled(enable: Boolean) {
        HarassDetector.setSyncEnabled(enable)
    }

    /**
     * Passes isReady() as the detector's network flag.
     */
    private fun markNumberByNet(number: String, classify: String, region: String): Boolean {
        val ret = HarassDetector.uploadMark(
            CommonApplication.getContext(),
            isReady(),
            number,
            MarkConverter.convert(classify),
            region,
        )
        // The detector reports success as the literal string "null"; any other returned text is
        // treated as an error message and logged.
        if (ret == "null") {
            DiskCache.onNumberMarked(number)
            return true
        }
        LogUtil.e(TAG, "markNumberByNet : $ret")
        return false
    }

    private fun correctMarkByNet(
        number: String,
        oldMark: String?,
        remark: String?,
        contactInfo: String?,
        supplier: Int,
        region: String,
    ): Boolean {
        // Without an old mark, nothing is uploaded and the caller gets false.
        if (oldMark == null) {
            LogUtil.e(TAG, "correctMarkByNet : oldMark is null")
            return false
        }
        val info = QueryParams.CorrectionInfo()
        info.setContactInfo(contactInfo)
        info.setRemark(remark)
        info.setSupplier(supplier)
        // 旧值格式为 "值##类型"
        val parts = oldMark.split("##")
        // Example: "Spam##2" gives old value "Spam" and type 2; "Spam" alone gives type 0. A
        // non-numeric type throws NumberFormatException to the caller, which the retries do not
        // catch.
        info.setErrorType(parts.getOrElse(1) { "0" }.toInt())
        info.setOldName(parts.getOrElse(0) { "" })
        // Name and remark both come from the remark argument; correctMark passes its new mark in
        // that position.
        info.setName(remark)
        info.setRemark(remark)
        val ret = HarassDetector.uploadCorrection(CommonApplication.getContext(), isReady(), number, info, region)
        if (ret == "null") {
            DiskCache.onMarkCorrected(number)
            return true
        }
        LogUtil.e(TAG, "correctMarkByNet : $ret")
        return false
    }

    /**
     * Uses the same "value##type" split as correctMarkByNet: "Old##1" gives old name "Old" and
     * error type 1, and a non-numeric type throws NumberFormatException.
     */
    private fun correctNameByNet(
        number: String,
        newName: String?,
        oldName: String?,
        remark: String?,
        contactInfo: String?,
        supplier: Int,
        region: String,
    ): Boolean {
        // A null old name is logged at info level, not as an error, and skips the upload.
        if (oldName == null) {
            LogUtil.i(TAG, "correctNameByNet: oldName is null")
            return false
        }
        val info = QueryParams.CorrectionInfo()
        info.setContactInfo(contactInfo)
        info.setRemark(remark)
        info.setSupplier(supplier)
        val parts = oldName.split("##")
        info.setErrorType(parts.getOrElse(1) { "0" }.toInt())
        info.setOldName(parts.getOrElse(0) { "" })
        info.setName(newName)
        info.setRemark(remark)
        val ret = HarassDetector.uploadCorrection(CommonApplication.getContext(), isReady(), number, info, region)
        if (ret == "null") {
            DiskCache.onNameCorrected(number)
            return true
        }
        LogUtil.e(TAG, "correctNameByNet : $ret")
        return false
    }

    /**
     * Each request runs through getNumInfo in turn on one pool thread, so the batch can take as
     * long as all the per-request timeouts added together.
     */
    private fun queryBatchAndNotify(
        requestDataList: List<RequestData>,
        callback: IListCallback?,
    ) {
        awaitSdkInit()
        val resultMap = HashMap<String, NumAllInfoItem>()
        for (request in requestDataList) {
            val numInfo = getNumInfo(request, true)
            if (numInfo != null) {
                val origNumber = request.getOrigNumber()
                // Results are keyed by original number, so requests that share an original number
                // collapse into one entry.
                resultMap[origNumber] = numInfo
            }
        }
        // Example: three requests with two found gives onPartSuccess; none found gives onFail. Two
        // requests with the same original number, both found, leave one entry against a list size
        // of 2, which also gives onPartSuccess.
        if (resultMap.isEmpty()) {
            callback?.onFail()
        } else if (resultMap.size == requestDataList.size) {
            callback?.onSuccess(resultMap)
        } else {
            callback?.onPartSuccess(resultMap)
        }
    }

    /**
     * 未同意用户协议时，通知联系人应用更新号码识别通知
     */
    private fun showNoticeIfNeeded() {
        // Binder.getCallingUid gives the caller's uid only during an incoming binder call; on
        // other threads it returns this process's uid. All failures are swallowed by runCatching.
        runCatching {
            val ctx = application
            val agreeVersion = Settings.System.getInt(ctx.contentResolver, AGREE_VERSION_KEY, 0)
            if (agreeVersion != 1) {
                val packageName = ctx.packageManager.getNameForUid(Binder.getCallingUid())
                LogUtil.i(TAG, "ShowNotification $packageName")
                // This non-local return leaves showNoticeIfNeeded without broadcasting when the
                // uid has no name.
                packageName ?: return
                if (packageName.startsWith("android.uid.phone")) {
                    // The broadcast goes only to the contacts package and is sent only when the
                    // caller's uid name starts with the phone shared-uid prefix.
                    ctx.sendBroadcast(
                            Intent("oplus.intent.action.contacts.NUMBER_RECOGNITION_UPDATE_NOTIFICATION").setPackage(
                            "com.android.contacts"
                        )
                    )
                }
            }
        }
    }

    /**
     * Blocks until the first initSdk run opens the latch. If initNetworkAccess is never called,
     * every query, retry and correction waits forever. Once the latch is open,
     * the volatile flag skips it. The latch counts down from one and never closes again, so later
     * initSdk runs do not block callers.
     */
    private fun awaitSdkInit() {
        if (!sdkInitialized) {
            LogUtil.i(TAG, "sdk init not finished")
            sdkInitLatch.await()
            LogUtil.i(TAG, "sdk init finish")
        }
    }

    /**
     * A missing setting makes getInt throw; getOrDefault turns that into false, and any value
     * other than 1 also counts as off.
     */
    private fun isExperienceImprovementEnabled(): Boolean {
        return runCatching {
            Settings.System.getInt(
                application.contentResolver,
                "number_recognition_experience_improvement_switch",
            ) == 1
        }.getOrDefault(false)
    }

    /**
     * Only the name is taken from local data, and only when it is non-empty; the mark and every
     * other field come from the parsed JSON.
     */
    private fun parseWithLocalInfo(
        jsonObject: JSONObject,
        request: RequestData,
        localInfo: LocalInfo?,
    ): NumAllInfoItem {
        val item = NumInfoParser.parse(
            jsonObject,
            request.getNumber(),
            request.getOrigNumber(),
        )
        if (localInfo != null && !localInfo.name.isNullOrEmpty()) {
            item.name = localInfo.name
        }
        return item
    }

}
