/*
 * Provides null-tolerant helpers for Intent extras. Each getter returns a fallback when the intent
 * is null or the framework call throws: the given default, null, or an empty string for
 * getStringExtra. The throwable is logged through TedLog rather than propagated. The putters do
 * nothing for a null intent and log a failed put. areIntentActionEqual compares only the action
 * strings, not data or extras.
 */
package com.calrorix.number.utils

import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils

object IntentUtils {
    private const val TAG = "IntentUtils"

    /**
     * The same reference, including both being null, counts as equal. Otherwise both must be
     * non-null. TextUtils.equals treats two null actions as equal, so two intents without actions
     * match.
     */
    @JvmStatic
    fun areIntentActionEqual(intent1: Intent?, intent2: Intent?): Boolean {
        if (intent1 === intent2) {
            return true
        }
        return if (intent1 != null && intent2 != null) {
            TextUtils.equals(intent1.action, intent2.action)
        } else {
            false
        }
    }

    @JvmStatic
    fun getBooleanExtra(originIntent: Intent?, key: String?, defaultValue: Boolean): Boolean  {
        if (originIntent == null) return defaultValue
        // Catching Throwable covers failures raised while the extras bundle is read. The caller
        // gets defaultValue exactly as if the key were missing.
        return try {
            originIntent.getBooleanExtra(key, defaultValue)
        } catch (t: Throwable) {
            TedLog.e(TAG, t.toString())
            defaultValue
        }
    }

    @JvmStatic
    fun getIntExtra(originIntent: Intent?, key: String?, defaultValue: Int): Int  {
        if (originIntent == null) return defaultValue
        return try {
            originIntent.getIntExtra(key, defaultValue)
        } catch (t: Throwable) {
            TedLog.e(TAG, t.toString())
            defaultValue
        }
    }

    /**
     * With no default parameter, null stands alike for a null intent, a missing key or a failure.
     */
    @JvmStatic
    fun getLongArrayExtra(originIntent: Intent?, key: String?): LongArray?  {
        if (originIntent == null) return null
        return try {
            originIntent.getLongArrayExtra(key)
        } catch (t: Throwable) {
            TedLog.e(TAG, t.toString())
            null
        }
    }

    @JvmStatic
    fun getLongExtra(originIntent: Intent?, key: String?, defaultValue: Long): Long  {
        if (originIntent == null) return defaultValue
        return try {
            originIntent.getLongExtra(key, defaultValue)
        } catch (t: Throwable) {
            TedLog.e(TAG, t.toString())
            defaultValue
        }
    }

    @JvmStatic
    fun <T : Parcelable?> getParcelableArrayExtra(
        originIntent: Intent?,
        key: String?,
        clazz: Class<T>
    ): Array<T>? {
        if (originIntent == null) return null
        return try {
            // clazz is passed to the typed overload, so the framework checks elements against that
            // class.
            originIntent.getParcelableArrayExtra(key, clazz)
        } catch (t: Throwable) {
            TedLog.e(TAG, t.toString())
            null
        }
    }

    /**
     * clazz is Class<out T>, so a subtype's class can be given while the list is still typed as T.
     */
    @JvmStatic
    fun <T : Parcelable?> getParcelableArrayListExtra(
        originIntent: Intent?,
        key: String?,
        clazz: Class<out T>
    ): ArrayList<T>? {
        if (originIntent == null) return null
        return try {
            originIntent.getParcelableArrayListExtra(key, clazz)
        } catch (t: Throwable) {
            TedLog.e(TAG, t.toString())
            null
        }
    }

    @JvmStatic
    fun <T : Parcelable?> getParcelableExtra(
        originIntent: Intent?,
        key: String?,
        clazz: Class<T>
    ): T? {
        if (originIntent == null) return null
        return try {
            originIntent.getParcelableExtra(key, clazz)
        } catch (t: Throwable) {
            TedLog.e(TAG, t.toString())
            null
        }
    }

    @JvmStatic
    fun getStringArrayListExtra(originIntent: Intent?, key: String?): ArrayList<String>?  {
        if (originIntent == null) return null
        return try {
            originIntent.getStringArrayListExtra(key)
        } catch (t: Throwable) {
            TedLog.e(TAG, t.toString())
            null
        }
    }

    /**
     * Unlike the other getters, a null intent or a thrown error yields an empty string, while a
     * missing key still yields null from getStringExtra.
     */
    @JvmStatic
    fun getStringExtra(originIntent: Intent?, key: String?): String?  {
        if (originIntent == null) return ""
        return try {
            originIntent.getStringExtra(key)
        } catch (t: Throwable) {
            TedLog.e(TAG, t.toString())
            ""
        }
    }

    /**
     * A failed put leaves the intent without that extra; the caller is not told beyond the log.
     */
    @JvmStatic
    fun putBooleanExtra(originIntent: Intent?, key: String?, value: Boolean)  {
        if (originIntent == null) return
        try {
            originIntent.putExtra(key, value)
        } catch (t: Throwable) {
            TedLog.e(TAG, t.toString())
        }
    }

    /**
     * value may be null, in which case putExtra stores a null under the key rather than skipping
     * it.
     */
    @JvmStatic
    fun putIntentExtra(originIntent: Intent?, key: String?, value: Intent?)  {
        if (originIntent == null) return
        try {
            originIntent.putExtra(key, value)
        } catch (t: Throwable) {
            TedLog.e(TAG, t.toString())
        }
    }
}
