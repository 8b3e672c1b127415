/*
 * Listens for the statistics-activation broadcast and, when number recognition is built in, tells
 * the number engine whether it may use the network. Access is granted only when both the
 * online-recognition and number-recognition preferences are on; other actions are just logged.
 */
package com.calrorix.number;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.coloros.FeatureOption;
import com.calrorix.number.utils.PreferenceUtils;
import com.calrorix.number.utils.TedLog;
import number.engine.NumberEngineManager;

public class BootBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BootBroadcastReceiver";
    public static final String ACTION_ACTIVATE_STATISTICS = "oppo.intent.action.ACTIVATE_STATISTICS";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // When the feature flag is off, the receiver returns before reading the intent, so the
        // engine is never initialized.
        if (!FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
            Log.d(TAG, "BootBroadcastReceiver do not execute");
            return;
        }

        if (intent == null) return;
        final String action = intent.getAction();
        Log.d(TAG, "action = " + action);
        if (ACTION_ACTIVATE_STATISTICS.equals(action)) {
            if (TedLog.DEBUGABLE) {
                TedLog.d( TAG, "Receive boot wizard completed broadcast.");
            }
            boolean isOnlineSwitchOn = PreferenceUtils.isOnlineRecognizeSwitchOn(context);
            boolean isNumberRecognition = PreferenceUtils.isNumberRecognitionSwitchOn(context);
            if (FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                // Both switches must be on, so online on with recognition off passes false.
                NumberEngineManager.INSTANCE
                        .initNetworkAccess(isOnlineSwitchOn && isNumberRecognition);
            } else {
                NumberEngineManager.INSTANCE.initNetworkAccess(false);
            }
        }
    }
}
