/*
 * Forwards every NumberEngine call to the implementation that ServiceLocator returns for
 * NumberEngine, looking it up again on each call instead of keeping it. An implementation
 * registered or replaced later is therefore used from the next call on, with no setup step here.
 * When the lookup gives null, methods without a result do nothing, and queries fall back to false,
 * null or 0. The object keeps no state of its own beyond its constants. Its only added behaviour
 * is debug logging of arguments and results.
 */
package number.engine

import android.content.Context
import com.calrorix.number.utils.LogUtil
import com.calrorix.sdk.yellow.IListCallback
import com.calrorix.sdk.yellow.ISingleCallback
import com.calrorix.sdk.yellow.entry.NumAllInfoItem
import com.calrorix.sdk.yellow.entry.RequestData
import services.ServiceLocator

/**
 * 将调用转发给已注册的号码引擎实现；未注册时返回默认值
 */
object NumberEngineManager : NumberEngine {
    private const val TAG = "NumberEngineManager"
    /**
     * Because this is false, every LogUtil call in this object is skipped; set it to true to trace
     * arguments and results.
     */
    private val DEBUG = false

    /**
     * Evaluated on every read, and each method below reads it exactly once, so a single call never
     * splits between two implementations.
     */
    private val delegate: NumberEngine?
        get() = ServiceLocator.get(NumberEngine::class.java)

    /**
     * With no engine registered this gives false: null?.isReady() is null, and null ?: false is
     * false.
     */
    override fun isReady(): Boolean = delegate?.isReady() ?: false

    override fun initNetworkAccess(enable: Boolean) {
        if (DEBUG) {
            LogUtil.d(TAG, "init networkAccess=$enable")
        }
        // Forwarded as given; with no engine the flag is dropped, and nothing here keeps it to
        // apply to a later-registered engine.
        delegate?.initNetworkAccess(enable)
    }

    override fun setDataPath(path: String) {
        delegate?.setDataPath(path)
    }

    override fun clear() {
        delegate?.clear()
    }

    override fun correctMark(
        originNumber: String,
        oldMark: String?,
        remark: String?,
        contactInfo: String?,
        numberSupplierType: Int
    ) {
        if (DEBUG) {
            LogUtil.d(
                TAG, "correctMark: " +
                    "number=" + originNumber +
                    ", oldMark=" + oldMark +
                    ", remark=" + remark +
                    ", remark=" + remark +
                    ", contactInfo=" + contactInfo +
                    ", numberSupplierType=" + numberSupplierType
            )
        }
        // Arguments pass through unchanged, including null optional fields.
        delegate?.correctMark(
            originNumber,
            oldMark,
            remark,
            contactInfo,
            numberSupplierType
        )
    }

    override fun correctName(
        originNumber: String,
        name: String?,
        oldName: String?,
        remark: String?,
        contactInfo: String?,
        numberSupplierType: Int
    ) {
        if (DEBUG) {
            LogUtil.d(
                TAG, "correctName: " +
                    "number=" + originNumber +
                    ", name=" + name +
                    ", oldName=" + oldName +
                    ", remark=" + remark +
                    ", contactInfo=" + contactInfo +
                    ", numberSupplierType=" + numberSupplierType
            )
        }
        delegate?.correctName(
            originNumber,
            name,
            oldName,
            remark,
            contactInfo,
            numberSupplierType
        )
    }

    override fun retryFailedMarkList() {
        delegate?.retryFailedMarkList()
    }

    override fun getCategories(): List<String>? = delegate?.getCategories()

    override fun setSyncEnabled(enable: Boolean) {
        delegate?.setSyncEnabled(enable)
    }

    /**
     * With no engine the callback is never invoked, so a caller waiting on it gets no answer.
     */
    override fun getItemListAsync(requestDataList: MutableList<RequestData>, callback: IListCallback?) {
        if (DEBUG) {
            LogUtil.d(TAG, "asyncGetItemList: requestDataList = $requestDataList")
        }

        delegate?.getItemListAsync(requestDataList, callback)
    }

    override fun getNumberSupplierInfo(): Map<Int, Pair<String, String>>? =
        delegate?.getNumberSupplierInfo()

    /**
     * Falls back to 0 with no engine, which callers cannot tell apart from a real timestamp of 0.
     */
    override fun getLastUpdateTime(context: Context): Long = delegate?.getLastUpdateTime(context) ?: 0

    override fun markNumber(
        originNumber: String,
        markClassify: String,
        dataType: Int,
        operationType: Int,
        itype: Int
    ) {
        if (DEBUG) {
            LogUtil.d(
                TAG, "markNumber: " +
                    "number=" + originNumber +
                    ", markClassify=" + markClassify +
                    ", dataType=" + dataType +
                    ", operationType=" + operationType +
                    ", iType=" + itype
            )
        }
        delegate?.markNumber(
            originNumber,
            markClassify,
            dataType,
            operationType,
            itype
        )
    }

    override fun getNumInfo(request: RequestData, network: Boolean): NumAllInfoItem? {
        // The result is taken before logging so that the log can show it; null can come from the
        // engine or from a missing engine.
        val numInfo = delegate?.getNumInfo(request, network)
        if (DEBUG) {
            LogUtil.d(TAG, "getNumInfo: request = $request")
            LogUtil.d(TAG, "numInfo = $numInfo")
        }
        return numInfo
    }

    override fun retryFailedCorrectList() {
        delegate?.retryFailedCorrectList()
    }

    override fun getDeviceId(): String? = delegate?.getDeviceId()

    /**
     * Returns whatever the delegate returns right away, possibly null; with no engine the callback
     * is never called.
     */
    override fun getNumInfoAsync(request: RequestData, network: Boolean, callback: ISingleCallback?): NumAllInfoItem? {
        if (DEBUG) {
            LogUtil.d(TAG, "getNumInfoAsync: request = $request")
        }
        return delegate?.getNumInfoAsync(request, network, callback)
    }

    override fun setLogEnabled(enable: Boolean) {
        delegate?.setLogEnabled(enable)
    }

    override fun retryFailedCorrectMarkList() {
        delegate?.retryFailedCorrectMarkList()
    }

}
