/*
 * Reports whether the platform addon SDK meets a required version. The major SDK version is
 * compared first, and the sub-version only when the majors are equal. For example, api 30 with
 * subApi 1 passes on 30.1 or 31.0 but fails on 30.0.
 */
package com.calrorix.number.utils

import com.oplus.os.OplusBuild

object CompatUtils {
    const val OS_14_0 = 30
    const val SUB_API_1 = 1

    @JvmStatic
    fun isSupportAddonApi(api: Int, subApi: Int): Boolean {
        if (OplusBuild.VERSION.SDK_VERSION > api) {
            return true
        }
        if (OplusBuild.VERSION.SDK_VERSION == api && OplusBuild.VERSION.SDK_SUB_VERSION >= subApi) {
            return true
        }
        return false
    }
}
