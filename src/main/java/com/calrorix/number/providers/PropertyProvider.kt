/*
 * Serves property reads and writes only through ContentProvider.call; every
 * query/insert/delete/update returns null or 0. get_property hands the incoming bundle to
 * PropertySharedPreferenceUtil.getProperty. set_property hands it to setProperty, then calls
 * notifyChange with the returned bundle before returning it. That sends one change notification
 * per key, so observers can watch a single property URI.
 */
package com.calrorix.number.providers

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.calrorix.number.utils.LogUtil
import com.calrorix.number.utils.PropertySharedPreferenceUtil

/**
 * 通过 call 读取或设置属性的 ContentProvider
 */
class PropertyProvider : ContentProvider() {

    companion object {
        private const val METHOD_GET_PROPERTY = "get_property"
        private const val METHOD_SET_PROPERTY = "set_property"
        const val AUTHORITY = "com.number.recognition.settings"
        const val CONTENT_AUTHORITY = "content://${AUTHORITY}/"

        const val TAG = "PropertyProvider"
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    /**
     * Any other method name returns null.
     */
    override fun call(method: String, arg: String?, bundle: Bundle?): Bundle? {
        if (method == METHOD_GET_PROPERTY) {
            return PropertySharedPreferenceUtil.getProperty(context, bundle)
        } else if (method == METHOD_SET_PROPERTY) {
            val result = PropertySharedPreferenceUtil.setProperty(context, bundle)
            notifyChange(result)
            return result
        }
        return null
    }

    /**
     * 属性变更后按 key 发送通知
     */
    private fun notifyChange(bundle: Bundle?) {
        // The provider's context can be null, in which case notifications are skipped but the set
        // result is still returned.
        val context = context ?: return
        // runCatching discards notification errors, so the already-written result still reaches
        // the caller.
        runCatching {
            bundle?.keySet()?.forEach { key ->
                val uri = Uri.parse("${CONTENT_AUTHORITY}property/$key")
                context.contentResolver.notifyChange(uri, null)
                LogUtil.d(TAG, "notifyChange: $uri")
            }
        }
    }
}
