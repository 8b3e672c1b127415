package com.calrorix.number

import android.content.Context

/**
 * Implemented by AppApiImpl, which skips custom, cancelled or unchanged marks.
 */
interface AppApis {

    /**
     * 供给Breeno标记骚扰号码API
     *
     * @param context 上下文
     * @param number 号码
     * @param markClassify 标记类型
     */
    fun markNumberFromBreeno(context: Context, number: String, markClassify: String)

}
