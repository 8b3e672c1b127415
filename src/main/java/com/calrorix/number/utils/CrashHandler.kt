/*
 * Handles uncaught exceptions by logging each stack trace through TedLog. A main-thread crash is
 * then passed to whichever handler was the default when this object was built. A crash on any
 * other thread is not forwarded. Instead, when a context exists, a trimmed trace is sent as a
 * statistics user action with an extension map.
 */
package com.calrorix.number.utils

import android.content.Context
import android.os.Looper
import android.util.Log
import com.calrorix.number.statistics.StatisticsActionUtils
import kotlin.math.min

class CrashHandler(private val context: Context?) : Thread.UncaughtExceptionHandler {

    /**
     * Read at construction, so it holds the default that was set before this handler is installed.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val stackTrace = "uncaughtException: thread:${thread.name} throwable: \n ${
            Log.getStackTraceString(throwable)
        }"
        TedLog.e(TAG, stackTrace)
        if (Looper.getMainLooper() == Looper.myLooper()) {
            defaultHandler?.uncaughtException(thread, throwable)
        } else {
            // With a null context, a crash on a non-main thread is only logged.
            context?.let { context ->
                val stack =
                    stackTrace.substring(0, min(stackTrace.length, STACK_TRACE_MAX_LEN))
                val extension = HashMap<String, Any>().apply {
                    put("version_flavor", "oppoExport")
                    put("stack_trace", stack)
                }
                StatisticsActionUtils.addCommonUserAction(
                    context,
                    USER_BLACKLIST,
                    USER_ACTION_UNCAUGHT_EXCEPTION,
                    extension
                )
            }
        }
    }

    companion object {
        private const val TAG = "CrashHandler"
        private const val USER_BLACKLIST = 2010802
        private const val USER_ACTION_UNCAUGHT_EXCEPTION = 201080018
        /**
         * Caps the reported trace at 4000 characters. The min in substring keeps shorter traces
         * whole.
         */
        private const val STACK_TRACE_MAX_LEN = 4000
    }
}
