/*
 * Reads and writes switches for number recognition in two stores: PropertySharedPreferenceUtil for
 * the online-recognition and network flags, and Settings.Global or Settings.System for system-wide
 * switches. isOnlineRecognizeSwitchOn chooses its store by OsUtil.isAndroidT and appends each
 * outcome or exception to MarkNumQueryReporter's thread-local error trace. setNumberDicDowloadType
 * combines the data-network and huge-traffic switches with a feature option to turn
 * NumberEngineManager sync on or off.
 */
package com.calrorix.number.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.coloros.FeatureOption;
import com.calrorix.number.statistics.MarkNumQueryReporter;

import number.engine.NumberEngineManager;

public class PreferenceUtils {

    public static final String TAG = "PreferenceUtils";
    public static final String UPDATE_STRANGERS = "UpdateStrangers";
    public static final String NUMBERRECOGNITION_SWITCH = "numberrecognition_switch";
    public static final int SWITCH_ON = 1;
    public static final int SWITCH_OFF = 0;
    public static final int CHINA_MDIC_SETTING_DEFAULT = 0;
    public static final String SWITCH_KEY_URL_CHECKER = "switch_key_url_checker";
    public static final String USE_DATA_NETWORK_UPDATE_SWITCH = "use_data_network_update_switch";

    public static boolean containsOnlineRecognizeSwitch(Context context) {
        return PropertySharedPreferenceUtil.containsKey(context, "online_recognize_switch");
    }

    public static void setOnlineRecognizeSwitchStatus(Context context, boolean enable) {
        TedLog.d(TAG, "setOnlineRecognizeSwitchStatus on = " + enable);
        PropertySharedPreferenceUtil.setProperty(
                context, "online_recognize_switch", enable);
    }

    public static boolean containsNetworkSwitch(Context context) {
        return PropertySharedPreferenceUtil.containsKey(context, "network_switch");
    }

    public static void setNetworkSwitchStatusOn(Context context) {
        TedLog.d(TAG, "setNetworkSwitchStatus on");
        PropertySharedPreferenceUtil.setProperty(context, "network_switch", true);
    }

    /**
     * The default is on: a missing setting reads as SWITCH_ON, and an exception leaves isOn at
     * true.
     */
    public static boolean isNumberRecognitionSwitchOn(Context context) {
        boolean isOn = true;
        try {
            isOn = Settings.Global.getInt(
                    context.getContentResolver(), NUMBERRECOGNITION_SWITCH, SWITCH_ON) == SWITCH_ON;
        } catch (Exception e) {
            TedLog.e(TAG, "isNumberRecognitionSwitchOn, get switch error = " + e);
        }
        TedLog.d(TAG, "isNumberRecognitionSwitchOn = " + isOn);
        return isOn;
    }

    /**
     * The default is off: a null preference value, a missing UpdateStrangers setting or any
     * exception all give false.
     */
    public static boolean isOnlineRecognizeSwitchOn(Context context) {
        boolean isOn = false;
        try {
            if (OsUtil.isAndroidT()) {
                Boolean result =
                        PropertySharedPreferenceUtil.getProperty(context, "online_recognize_switch", false);
                isOn = result != null ? result : false;
                // Logs the raw Boolean, which may be null, before it is turned into a primitive.
                MarkNumQueryReporter.appendTrackErrorThreadLocalInfo("accessNetwork-SP result:" + result);
            } else {
                isOn = Settings.System.getInt(context.getContentResolver(), UPDATE_STRANGERS, SWITCH_OFF) == SWITCH_ON;
                MarkNumQueryReporter.appendTrackErrorThreadLocalInfo("accessNetwork-Setting result:" + isOn);
            }
        } catch (Exception e) {
            TedLog.e(TAG, "isOnlineRecognizeSwitchOn, get UpdateStrangers error = " + e);
            MarkNumQueryReporter.appendTrackErrorThreadLocalInfo("accessNetwork-readException:" + e);
        }
        TedLog.d(TAG, "isOnlineRecognizeSwitchOn = " + isOn);
        return isOn;
    }

    /**
     * True only when SIM settings report the huge-traffic ability, the user has not yet clicked
     * the notification into the update activity, and data-network updates are still off. Ability
     * 1, click 0 and data switch 0 give true; a click value of 1 gives false. These reads are
     * outside any try, so resolver exceptions reach the caller.
     */
    public static boolean isNeedNotificationUpdateDataNetwork(Context context) {
        boolean isAbilitySwitchOn = isSimsettingsHugeTrafficAbility(context);
        boolean isClickSwitchOn = Settings.Global.getInt(
                context.getContentResolver(), "click_notification_enter_ted_update_activity", SWITCH_OFF) == SWITCH_ON;
        if (LogUtil.isDebugEnabled()) {
            Log.d(TAG, "isNeedNotificationUpdateDataNetwork: isAbilitySwitchOn = " + isAbilitySwitchOn + ", isClickSwitchOn = " + isClickSwitchOn);
        }

        return isAbilitySwitchOn && !isClickSwitchOn && !isUseDataNetworkUpdateSwitchOn(context);
    }

    public static boolean isUseDataNetworkUpdateSwitchOn(Context context) {
        boolean isUseDataNetworkUpdateSwitchOn = Settings.System.getInt(
                context.getContentResolver(), USE_DATA_NETWORK_UPDATE_SWITCH, SWITCH_OFF) == SWITCH_ON;
        if (LogUtil.isDebugEnabled()) {
            Log.d(TAG, "isUseDataNetworkUpdateSwitchOn: " + isUseDataNetworkUpdateSwitchOn);
        }
        return isUseDataNetworkUpdateSwitchOn;
    }

    public static boolean isSimsettingsHugeTrafficAbility(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                "comm_simsettings_huge_traffic_ability", SWITCH_OFF) == SWITCH_ON;
    }

    public static void setNumberDicDowloadType(Context context) {
        // Both switches must read 1; either one missing counts as 0, so sync is disabled.
        boolean isMdicSettingOpen = isUseDataNetworkUpdateSwitchOn(context) && isSimsettingsHugeTrafficAbility(context);
        // FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT must also be set; otherwise sync is always
        // turned off.
        if (isMdicSettingOpen && FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
            if (LogUtil.isDebugEnabled()) {
                Log.d(TAG, "setNumberDicDowloadType: INDIA_MDIC_SETTING_OPEN");
            }
            NumberEngineManager.INSTANCE.setSyncEnabled(true);
        } else {
            if (LogUtil.isDebugEnabled()) {
                Log.d(TAG, "setNumberDicDowloadType: INDIA_MDIC_SETTING_CLOSE");
            }
            NumberEngineManager.INSTANCE.setSyncEnabled(false);
        }
    }
}
