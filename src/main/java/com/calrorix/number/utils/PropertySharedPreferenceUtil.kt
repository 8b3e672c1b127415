/*
 * Reads and writes typed values in the app's "property" shared-preferences file. All reads and
 * writes share one read-write lock, so reads can run together while a write holds the file alone.
 * Writers go through putProperty, which maps Kotlin types onto editor puts and turns an ArrayList
 * into a string set. Readers pick the getter from the type of a supplied default or bundle value,
 * and getArrayListFromSP turns a stored set back into a list. Commits are synchronous, and change
 * listeners are attached directly to the same file.
 */
package com.calrorix.number.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import java.util.concurrent.locks.ReentrantReadWriteLock

object PropertySharedPreferenceUtil {
    const val PROPERTY = "property"
    /**
     * One lock is shared by every read and write below. Its read half is reentrant, which
     * getProperty(Bundle) relies on when it calls containsKey while already holding the read lock.
     */
    private val lock = ReentrantReadWriteLock()
    private val readLock = lock.readLock()
    private val writeLock = lock.writeLock()

    @JvmStatic
    fun containsKey(context: Context?, key: String?): Boolean {
        // Stays false for a null context or key, and the lock is then never taken.
        var isContains = false
        if (context != null && key != null) {
            readLock.lock()
            try {
                val prop = context.getSharedPreferences(PROPERTY, 0)
                isContains = prop.contains(key)
            } finally {
                readLock.unlock()
            }
        }
        return isContains
    }

    /**
     * Looks up each key of the request bundle, using its value both as the default and as the type
     * hint, and returns only keys present in the file. Example: a request of {"count": 0L} with 5L
     * stored yields {"count": 5L}. A missing key, or a value of an unlisted type, is left out of
     * the result. A null context or bundle yields an empty bundle.
     */
    @JvmStatic
    fun getProperty(context: Context?, bundle: Bundle?): Bundle {
        val retBundle = Bundle()
        val keys = bundle?.keySet()?.iterator()
        if (keys != null && context != null) {
            readLock.lock()
            try {
                val sp = context.getSharedPreferences(PROPERTY, 0)
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Absent keys are skipped rather than echoed back with their default, so
                    // callers can tell stored values from missing ones.
                    if (containsKey(context, key)) {
                        val value = bundle?.get(key)
                        if (value is Long) {
                            retBundle.putLong(key, sp.getLong(key, value))
                        } else if (value is Int) {
                            retBundle.putInt(key, sp.getInt(key, value))
                        } else if (value is Boolean) {
                            retBundle.putBoolean(key, sp.getBoolean(key, value))
                        } else if (value is Float) {
                            retBundle.putFloat(key, sp.getFloat(key, value))
                        } else if (value is String) {
                            retBundle.putString(key, sp.getString(key, value))
                        } else if (value is ArrayList<*>) {
                            // The list is read back from a stored string set, so element order may
                            // differ from the order originally written and duplicates are gone.
                            @Suppress("UNCHECKED_CAST")
                            val stringArrayList = value as ArrayList<String>
                            val newList = getArrayListFromSP(sp, key, stringArrayList)
                            retBundle.putStringArrayList(key, newList)
                        }
                    }
                }
            } finally {
                readLock.unlock()
            }
        }
        return retBundle
    }

    /**
     * Queues every bundle entry in one editor and commits once. The result maps each written key
     * to true, and is an empty bundle when the context or bundle is null.
     */
    @JvmStatic
    fun setProperty(context: Context?, bundle: Bundle?): Bundle {
        val retBundle = Bundle()
        val keys = bundle?.keySet()?.iterator()
        if (context != null && bundle != null && keys != null) {
            writeLock.lock()
            try {
                val editor = context.getSharedPreferences(PROPERTY, 0).edit()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = bundle.get(key)
                    // Every queued key is marked true, and all marks are cleared if the commit
                    // fails, so callers see either every key or none. A value of no stored type
                    // queues nothing and is not marked.
                    if (putProperty(editor, key, value)) {
                        retBundle.putBoolean(key, true)
                    }
                }
                if (!editor.commit()) {
                    retBundle.clear()
                }
            } finally {
                writeLock.unlock()
            }
        }
        return retBundle
    }

    /**
     * Writes one value with a synchronous commit. Returns false for a null or empty key, a null
     * context, an unsupported value type, or a failed commit.
     */
    @JvmStatic
    fun setProperty(context: Context?, key: String?, value: Any?): Boolean {
        var isSuccess = false
        if (key != null && key.isNotEmpty() && context != null) {
            writeLock.lock()
            try {
                val editor = context.getSharedPreferences(PROPERTY, 0).edit()
                // Because of the short-circuit, commit is never called when putProperty rejects
                // the value.
                isSuccess = putProperty(editor, key, value) && editor.commit()
            } finally {
                writeLock.unlock()
            }
        }
        return isSuccess
    }

    /**
     * Returns the stored value as T, or defaultValue when the key is absent. Returns null for an
     * empty key or null context, and also when defaultValue is null or of an unlisted type, since
     * retVal then stays null.
     */
    @JvmStatic
    fun <T : Any> getProperty(context: Context?, key: String?, defaultValue: T?): T? {
        var retVal: Any? = null
        if (key != null && key.isNotEmpty() && context != null) {
            readLock.lock()
            try {
                val prop = context.getSharedPreferences(PROPERTY, 0)
                // The default value's type decides which stored type is read.
                when (defaultValue) {
                    is Long -> retVal = prop.getLong(key, defaultValue)
                    is Int -> retVal = prop.getInt(key, defaultValue)
                    is Boolean -> retVal = prop.getBoolean(key, defaultValue)
                    is Float -> retVal = prop.getFloat(key, defaultValue)
                    is String -> retVal = prop.getString(key, defaultValue)
                    is ArrayList<*> -> {
                        @Suppress("UNCHECKED_CAST")
                        val stringArrayList = getArrayListFromSP(prop, key, defaultValue as ArrayList<String>)
                        retVal = stringArrayList
                    }
                }
            } finally {
                readLock.unlock()
            }
            // retVal 是 Any?, 强制转换为 T?
            @Suppress("UNCHECKED_CAST")
            return retVal as T?
        }
        return null
    }

    /**
     * Attaches the listener to the same file that setProperty writes; registration is not done
     * under the lock.
     */
    @JvmStatic
    fun registerOnSharedPreferenceChangeListener(context: Context?,
                                                 onSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        if (context != null && onSharedPreferenceChangeListener != null) {
            val prop = context.getSharedPreferences(PROPERTY, 0)
            prop.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
        }
    }

    /**
     * Must be given the same listener instance that was registered in order to remove it.
     */
    @JvmStatic
    fun unregisterOnSharedPreferenceChangeListener(context: Context?,
                                                   onSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        if (context != null && onSharedPreferenceChangeListener != null) {
            val prop = context.getSharedPreferences(PROPERTY, 0)
            prop.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
        }
    }

    /**
     * Picks the editor call from the runtime type and reports whether anything was queued; null
     * and other types return false. Example: 3 queues putInt and 3L queues putLong, so the type
     * written here must match the default type later given to getProperty.
     */
    @JvmStatic
    private fun putProperty(editor: SharedPreferences.Editor, k: String, value: Any?): Boolean {
        if (value is String) {
            editor.putString(k, value)
        } else if (value is Int) {
            editor.putInt(k, value)
        } else if (value is Boolean) {
            editor.putBoolean(k, value)
        } else if (value is Long) {
            editor.putLong(k, value)
        } else if (value is Float) {
            editor.putFloat(k, value)
        } else if (value is ArrayList<*>) {
            // Only String elements are stored; others are skipped. An empty set replaces the old one.
            val stringSet: MutableSet<String> = HashSet(value.size)
            for (obj in value) {
                if (obj is String) {
                    stringSet.add(obj)
                }
            }
            editor.putStringSet(k, stringSet)
        } else {
            return false
        }
        return true
    }

    /**
     * Copies a stored string set into a new list and falls back to defaultVal only when the key is
     * absent. Passing null as the getStringSet default lets absence be told apart from a stored
     * empty set, which comes back as an empty list.
     */
    @JvmStatic
    private fun getArrayListFromSP(prop: SharedPreferences, key: String, defaultVal: ArrayList<String>): ArrayList<String>? {
        val strSet = prop.getStringSet(key, null)
        var arrayList: ArrayList<String>? = null
        if (strSet != null) {
            // Kotlin 提供了更简洁的 ArrayList(Collection) 构造方式
            arrayList = ArrayList(strSet)
        }
        return arrayList ?: defaultVal
    }
}
