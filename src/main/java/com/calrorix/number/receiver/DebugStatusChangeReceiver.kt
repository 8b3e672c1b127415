/*
 * Re-reads the log switch when the log-switch broadcast arrives; every received action is logged
 * first.
 */
package com.calrorix.number.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.calrorix.number.utils.LogUtil

/**
 * DebugStatus变更监听器
 */
class DebugStatusChangeReceiver: BroadcastReceiver() {

    companion object {
        const val ACTION_SWITCH_BROADCAST = "number.log.switch.broadcast"
        const val LOG_SWITCH = "number.log.switch"
        private const val TAG = "DebugStatusChangeReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        LogUtil.i(TAG, "action = ${intent.action}")
        // The constant is the subject and intent.action is the branch, so a null or different
        // action matches nothing.
        when (ACTION_SWITCH_BROADCAST) {
            intent.action ->{
                LogUtil.refreshLogSwitch()
            }
        }
    }
}
