package number.engine

import android.content.Context
import com.calrorix.sdk.yellow.IListCallback
import com.calrorix.sdk.yellow.ISingleCallback
import com.calrorix.sdk.yellow.entry.NumAllInfoItem
import com.calrorix.sdk.yellow.entry.RequestData

/**
 * 号码引擎
 */
interface NumberEngine {


    /**
     * 初始化
     */
    fun initNetworkAccess(enable: Boolean)

    /**
     * 设置数据路径
     */
    fun setDataPath(path: String)

    /**
     * indicates whether engine is ready or not
     */
    fun isReady(): Boolean

    /**
     * 清除数据
     */
    fun clear()

    /**
     * 重新尝试同步mark表
     */
    fun retryFailedMarkList()

    /**
     * 校正号码标记
     */
    fun correctMark(
        originNumber: String,
        oldMark: String?,
        remark: String?,
        contactInfo: String?,
        numberSupplierType: Int
    )

    /**
     * 校正号码名称
     */
    fun correctName(
        originNumber: String,
        name: String?,
        oldName: String?,
        remark: String?,
        contactInfo: String?,
        numberSupplierType: Int
    )

    /**
     * 获取数据的类别
     */
    fun getCategories(): List<String>?

    /**
     * 设置联网同步数据
     *
     * @param enable
     * 是否联网同步数据
     */
    fun setSyncEnabled(enable: Boolean)

    /**
     * 异步请求列表数据
     *
     * @param requestDataList 请求的列表
     * @param callback        请求后的回调
     */
    fun getItemListAsync(requestDataList: MutableList<RequestData>, callback: IListCallback?)

    /**
     * 获取号码商解析配置信息
     */
    fun getNumberSupplierInfo(): Map<Int, Pair<String, String>>?

    /**
     * 最后更新时间
     */
    fun getLastUpdateTime(context: Context): Long

    /**
     * 标记号码
     */
    fun markNumber(
        originNumber: String,
        markClassify: String,
        dataType: Int,
        operationType: Int,
        itype: Int
    )

    /**
     * 获取号码信息
     *
     * @param request ：信息请求参数
     * @param network ：是否需要联网
     * @return : 号码信息
     */
    fun getNumInfo(request: RequestData, network: Boolean): NumAllInfoItem?

    /**
     * 重新尝试同步Correct表
     */
    fun retryFailedCorrectList()

    /**
     * @return 设备 id
     */
    fun getDeviceId(): String?

    fun getNumInfoAsync(
        request: RequestData,
        network: Boolean,
        callback: ISingleCallback?
    ): NumAllInfoItem?

    fun setLogEnabled(enable: Boolean)

    /**
     * 重新尝试同步CorrectMark表
     */
    fun retryFailedCorrectMarkList()


}
