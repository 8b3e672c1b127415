/*
 * Converts between JSON text and objects through one shared Gson instance. A parse failure is
 * logged and turned into null instead of an exception.
 */
package com.calrorix.number.utils

import com.google.gson.Gson

object GsonHelper {
    private const val TAG = "GsonHelper"
    private val gson = Gson()

    /**
     * Null for null, empty or malformed text.
     */
    @JvmStatic
    fun <T> fromJson(json: String?, cls: Class<T>): T? {
        if (json.isNullOrEmpty()) {
            return null
        }
        return try {
            gson.fromJson(json, cls)
        } catch (e: Exception) {
            LogUtil.e(TAG, "fromJson $e")
            null
        }
    }

    /**
     * A null object gives the text "null".
     */
    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)
}
