/*
 * On either of two data-resource update actions, starts an IO coroutine in GlobalScope and returns
 * at once. The coroutine first points NumberEngineManager at the fixed SAU_PATH directory. It then
 * records the update time through MarkNumQueryReporter, so that time is written only after the
 * path is set.
 */
package com.calrorix.number.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.calrorix.number.statistics.MarkNumQueryReporter
import com.calrorix.number.utils.TedLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import number.engine.NumberEngineManager

/**
 * Sau广播接收器，用来更新Sau库的路径
 */
class SauReceiver : BroadcastReceiver() {

    companion object {
        private const val SAU_PATH = "/data/oplus/common/sau_res/res/comm_number_recognition"
        private const val TAG = "SauReceiver"
    }

    /**
     * A null action matches neither string and returns false.
     */
    private fun isSauAction(action: String?) =
        "com.oplusos.sau.DATARES_UPDATE" == action || "com.coloros.sau.DATARES_UPDATE" == action

    override fun onReceive(context: Context?, intent: Intent?) {
        if (isSauAction(intent?.action)) {
            TedLog.i(TAG, "receive sau action")
            // GlobalScope is not tied to the receiver, so this work may still run after onReceive
            // has returned.
            GlobalScope.launch(Dispatchers.IO) {
                // 用来设置SAU资源的路径
                NumberEngineManager.setDataPath(SAU_PATH)
                MarkNumQueryReporter.updateSauUpdateTime()
            }
        }

    }

}
