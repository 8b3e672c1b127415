/*
 * Wraps android.util.Log so that d and v only print while debug logging is enabled, while i, w and
 * e always print. The enabled state is worked out lazily on the first isDebugEnabled call and then
 * cached in debugEnable. It is on if either of two system properties is set or if the
 * Settings.System entry "number.log.switch" equals 1. refreshLogSwitch recomputes the cache on the
 * IO dispatcher and then notifies onLogSwitchChange. registerLogSwitchObserver calls
 * refreshLogSwitch whenever that settings entry changes, and registerDebugStatusChangeReceiver
 * listens for a matching broadcast action.
 */
package com.calrorix.number.utils

import android.content.Context
import android.content.IntentFilter
import android.database.ContentObserver
import android.provider.Settings
import android.util.Log
import com.oplus.wrapper.os.SystemProperties
import com.calrorix.number.CommonApplication
import com.calrorix.number.receiver.DebugStatusChangeReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import properties.SystemPropertyReader

object LogUtil {
    private const val ALWAYS_ON_ENABLE = "persist.sys.alwayson.enable"
    private const val ASSERT_PANIC = "persist.sys.assert.panic"
    private const val TAG = "LogUtil"

    /**
     * Null means the state has not been computed yet. The first isDebugEnabled call fills it in,
     * and refreshLogSwitch overwrites it.
     */
    private var debugEnable: Boolean? = null

    /**
     * Called after each refresh with the newly cached state, on an IO worker thread rather than
     * the main thread.
     */
    @JvmStatic
    var onLogSwitchChange: ((Boolean) -> Unit)? = null

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (isDebugEnabled()) Log.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun isDebugEnabled(): Boolean {
        // Only the first call reads the properties and settings. Later changes are not seen until
        // refreshLogSwitch replaces the cached value.
        return debugEnable ?: isLogSwitchOn().also {
            debugEnable = it
        }
    }

    // 是否开启日志开关
    @JvmStatic
    private fun isLogSwitchOn() = try {
        // Builds that pass the addon API check read the property through the wrapper
        // SystemProperties, and others read it through SystemPropertyReader. Both default to false
        // when the property is absent.
        val qeLogOpen = if (CompatUtils.isSupportAddonApi(CompatUtils.OS_14_0, CompatUtils.SUB_API_1)) {
            SystemProperties.getBoolean(ASSERT_PANIC, false)
        } else {
            SystemPropertyReader.get(ASSERT_PANIC, false)
        }
        val alwaysOn = if (CompatUtils.isSupportAddonApi(CompatUtils.OS_14_0, CompatUtils.SUB_API_1)) {
            SystemProperties.getBoolean(ALWAYS_ON_ENABLE, false)
        } else {
            SystemPropertyReader.get(ALWAYS_ON_ENABLE, false)
        }
        // Only the value 1 counts as on. A missing entry (default 0) or any other value is off.
        val logSwitch = Settings.System.getInt(
            CommonApplication.context.contentResolver,
            "number.log.switch", 0
        ) == 1
        i(TAG, "qeLogOpen: $qeLogOpen, alwaysOn: $alwaysOn, logSwitch = $logSwitch")
        // Any single source enables logging. For example, both properties false and a setting of 1
        // gives true.
        qeLogOpen || alwaysOn || logSwitch
    } catch (th: Throwable) {
        e(TAG, "isLogSwitchOn() th = $th")
        // Any failure is treated as off, and when reached through isDebugEnabled that false is
        // cached.
        false
    }

    @JvmStatic
    fun refreshLogSwitch() {
        // The property and settings reads run off the caller's thread.
        GlobalScope.launch(Dispatchers.IO) {
            setDebugEnable(isLogSwitchOn())
            i(TAG, "refreshLogSwitch: isDebugEnabled = ${isDebugEnabled()}")
            // Passes the value just stored by setDebugEnable.
            onLogSwitchChange?.invoke(isDebugEnabled())
        }
    }

    @JvmStatic
    fun registerDebugStatusChangeReceiver(context: Context) {
        val debugStatusChangeReceiver = DebugStatusChangeReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("number.log.switch.broadcast")
        try {
            // The receiver is exported, but only senders holding the given permission can reach
            // it. If registration throws, the error is logged and no receiver is active.
            context.registerReceiver(
                debugStatusChangeReceiver,
                intentFilter,
                "oplus.permission.OPLUS_COMPONENT_SAFE",
                null, Context.RECEIVER_EXPORTED
            )
        } catch (th: Throwable) {
            e(TAG, "registerDebugStatusChangeReceiver th = $th")
        }
    }

    @JvmStatic
    fun registerLogSwitchObserver(context: Context) {
        // With a null Handler, onChange runs on whichever thread delivers the notification.
        // refreshLogSwitch moves the work onto IO regardless.
        val logSwitchObserver = object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                refreshLogSwitch()
            }
        }
        try {
            context.contentResolver.registerContentObserver(
                Settings.System.getUriFor("number.log.switch"),
                true, logSwitchObserver
            )
        } catch (th: Throwable) {
            e(TAG, "registerLogSwitchObserver th = $th")
        }
    }

    @JvmStatic
    private fun setDebugEnable(enable: Boolean) {
        debugEnable = enable
    }

    @JvmStatic
    fun v(tag: String, msg: String) {
        if (isDebugEnabled()) {
            // Verbose output needs both the debug switch and Log.isLoggable at VERBOSE level for
            // that tag.
            if (Log.isLoggable(tag, Log.VERBOSE)) {
                Log.v(tag, msg)
            }
        }
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String, throwable: Throwable) {
        // The throwable is appended through its string form, so the stack trace is not printed.
        Log.e(tag, msg + throwable)
    }

    @JvmStatic
    fun w(tag: String, msg: String, throwable: Throwable) {
        Log.w(tag, msg + throwable)
    }
}
