/*
 * Sets up the process at start and decides whether the number engine may use the network, then
 * keeps that decision in step with user settings. attachBaseContext installs a crash handler,
 * publishes the static instance and runs feature and startup initializers. When number recognition
 * is supported, it also reads the online-recognition and number-recognition switches into
 * mNetEnable and mRomUpdateEnable. onCreate combines those two flags with the device-provisioned
 * setting to call initNetworkAccess, initializes the updater, may post a notification, and
 * registers observers and a region receiver. Later switch changes go through
 * OnlineRecognizeSwitchObserver, which recomputes network access without the provisioning check.
 * onCreate depends on flags that only attachBaseContext sets, so that order is required.
 */
package com.calrorix.number;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

import com.coloros.FeatureOption;
import com.calrorix.number.helper.PhotoEngine;
import com.calrorix.number.receiver.RegionChangeReceiver;
import com.calrorix.number.statistics.MarkNumQueryReporter;
import com.calrorix.number.utils.ChatUtils;
import com.calrorix.number.utils.CompactUtil;
import com.calrorix.number.utils.CrashHandler;
import com.calrorix.number.utils.DefaultPoolExecutor;
import com.calrorix.number.utils.LogUtil;
import com.calrorix.number.utils.OsUtil;
import com.calrorix.number.utils.PreferenceUtils;
import com.calrorix.number.utils.PropertySharedPreferenceUtil;
import com.calrorix.number.utils.TedLog;
import com.calrorix.number.utils.TedUtils;
import com.calrorix.separation.YellowPageEngine;

import legacyupdater.LegacyUpdaterInitializer;
import number.engine.NumberEngineManager;
import startup.AppStartup;
import updater.UpdaterInitializer;

public class TedNumberApplication extends Application {
    /**
     * Used both to create the channel and to tag the builder, so the posted notification lands in
     * the channel just created.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "number_recognition_channel_id";
    /**
     * Null until attachBaseContextInternal runs setApplication.
     */
    private static TedNumberApplication sApplication;
    private static final String TAG = "TedNumberApplication";
    /**
     * Both flags stay false when recognition is unsupported, so onCreate then passes false to
     * initNetworkAccess.
     */
    private boolean mNetEnable = false;
    private boolean mRomUpdateEnable = false;
    private OnlineRecognizeSwitchObserver mOnlineRecognizeSwitchObserver;
    private UseDataNetworkUpdateContentObserver mUseDataNetworkUpdateContentObserver;

    /**
     * One instance serves both routes: a SharedPreferences listener on Android T and a
     * Settings.System ContentObserver before it. Both end in checkNetworkChanged.
     */
    private class OnlineRecognizeSwitchObserver extends ContentObserver implements SharedPreferences.OnSharedPreferenceChangeListener {
        public OnlineRecognizeSwitchObserver() {
            // new Handler() binds to the looper of the constructing thread, so onChange callbacks
            // are delivered there.
            super(new Handler());
        }

        public void onChange(boolean isSelfChange) {
            checkNetworkChanged();
        }

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Changes to any other preference key are ignored.
            if ("online_recognize_switch".equals(key)) {
                checkNetworkChanged();
            }
        }

        private void checkNetworkChanged() {
            try {
                boolean isOnlineSwitchOn = PreferenceUtils.isOnlineRecognizeSwitchOn(TedNumberApplication.this);
                boolean curNumberRecognitionSwitch = PreferenceUtils.isNumberRecognitionSwitchOn(TedNumberApplication.this);
                TedLog.d(TedNumberApplication.TAG, "State of update Stranger switch changes:" + isOnlineSwitchOn + " ,curNumberRecognitionSwitch = " + curNumberRecognitionSwitch);
                if (FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
                    // Access is granted only when both switches are on. For example, online on and
                    // recognition off gives false. Unlike onCreate, the provisioning state is not
                    // checked here.
                    NumberEngineManager.INSTANCE.initNetworkAccess((!isOnlineSwitchOn || !curNumberRecognitionSwitch) ? false : true);
                } else {
                    NumberEngineManager.INSTANCE.initNetworkAccess(false);
                }
            } catch (Exception e) {
                Log.e(TedNumberApplication.TAG, "e=" + e);
            }
        }
    }

    /**
     * Recomputes the dictionary download type whenever the use_data_network_update_switch system
     * setting changes.
     */
    private class UseDataNetworkUpdateContentObserver extends ContentObserver {
        public UseDataNetworkUpdateContentObserver() {
            super(new Handler());
        }

        public void onChange(boolean isSelfChange) {
            try {
                PreferenceUtils.setNumberDicDowloadType(TedNumberApplication.this);
            } catch (Exception e) {
                Log.e(TedNumberApplication.TAG, "e=" + e);
            }
        }
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            attachBaseContextInternal(base);
        } catch (Throwable e) {
            LogUtil.e(TAG, "attachBaseContext " + e + e.getMessage());
            // If init fails while the user is unlocked, the error propagates. While locked, the
            // process is terminated instead.
            if (getSystemService(UserManager.class).isUserUnlocked()) {
                throw e;
            }
            System.exit(1);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void attachBaseContextInternal(Context base) {
        // Installed first so uncaught exceptions on any thread after this point reach
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Set before the initializers below, so getApplication() already returns this instance
        // while they run.
        setApplication(this);
        CommonApplication.init(this);
        CommonApplication.setAppApis(new AppApiImpl());
        FeatureOption.init(base);
        AppStartup.init(base);
        AppDecouplingInit.init();
        // Read only after FeatureOption.init(base) has run.
        if (FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
            if (OsUtil.isAndroidT()) {
                mOnlineRecognizeSwitchObserver = new OnlineRecognizeSwitchObserver();
                PropertySharedPreferenceUtil.registerOnSharedPreferenceChangeListener(base, mOnlineRecognizeSwitchObserver);
                // A stored preference takes priority. Otherwise the legacy UpdateStrangers setting
                // is migrated into preferences once.
                if (PreferenceUtils.containsOnlineRecognizeSwitch(base)) {
                    mNetEnable = PreferenceUtils.isOnlineRecognizeSwitchOn(base);
                } else {
                    int state = Settings.System.getInt(base.getContentResolver(), "UpdateStrangers", -1);
                    // Only 1 enables the switch. A missing setting (default -1) and any other
                    // value give false.
                    if (state == 1) {
                        mNetEnable = true;
                    } else {
                        mNetEnable = false;
                    }
                    PreferenceUtils.setOnlineRecognizeSwitchStatus(base, mNetEnable);
                    // The network switch is turned on only if it was never stored, so an explicit
                    // user choice is kept.
                    if (mNetEnable && !PreferenceUtils.containsNetworkSwitch(base)) {
                        PreferenceUtils.setNetworkSwitchStatusOn(base);
                    }
                    // For example, legacy value 1 gives mNetEnable true and the preference is
                    // written. The setting is then reset to -1, so later starts take the
                    // preference branch. No write happens when it was already -1.
                    if (state != -1) {
                        Settings.System.putInt(base.getContentResolver(), "UpdateStrangers", -1);
                    }
                }
            } else {
                mOnlineRecognizeSwitchObserver = new OnlineRecognizeSwitchObserver();
                // Before T the switch is watched through its system-settings URI, but the value is
                // still read via PreferenceUtils.
                base.getContentResolver().registerContentObserver(Settings.System.getUriFor("UpdateStrangers"), true, mOnlineRecognizeSwitchObserver);
                mNetEnable = PreferenceUtils.isOnlineRecognizeSwitchOn(base);
                if (mNetEnable && !PreferenceUtils.containsNetworkSwitch(base)) {
                    PreferenceUtils.setNetworkSwitchStatusOn(base);
                }
            }
            mRomUpdateEnable = PreferenceUtils.isNumberRecognitionSwitchOn(base);
            // Returning here skips the "do not init" log meant for unsupported builds.
            return;
        }
        Log.d(TAG, "TedNumberApplication do not init");
    }

    public static TedNumberApplication getApplication() {
        return sApplication;
    }

    public static void setApplication(TedNumberApplication application) {
        sApplication = application;
    }

    public void onCreate() {
        super.onCreate();
        boolean bootWizardCompleted = isBootWizardCompleted(this);
        Log.d(TAG, "attachBaseContext: " + mNetEnable + " " + mRomUpdateEnable + " " + bootWizardCompleted);
        // Network access is on only if mNetEnable, mRomUpdateEnable and provisioning all hold. For
        // example, both flags true but device_provisioned 0 gives false.
        NumberEngineManager.INSTANCE.initNetworkAccess((!mNetEnable || !mRomUpdateEnable) ? false : bootWizardCompleted);
        TedLog.d(TAG, "onCreate...");
        // A failure in updater setup or the notification is logged, and the registrations below
        // still run.
        try {
            updaterInit();
            if (FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT && PreferenceUtils.isNeedNotificationUpdateDataNetwork(this)) {
                notificationDataNetworkUpdate(this);
            }
        } catch (Exception e) {
            TedLog.e(TAG, "e=" + e);
        }
        // Registered on every start, whether or not recognition is supported.
        mUseDataNetworkUpdateContentObserver = new UseDataNetworkUpdateContentObserver();
        getContentResolver().registerContentObserver(Settings.System.getUriFor("use_data_network_update_switch"), true, mUseDataNetworkUpdateContentObserver);
        registerRegionChangeReceiver();
        // Log-switch observers are registered on a single-thread pool, off the calling thread.
        DefaultPoolExecutor.getSinglePoolExecutor().execute(() -> {
            LogUtil.registerLogSwitchObserver(getApplicationContext());
            LogUtil.registerDebugStatusChangeReceiver(getApplicationContext());
        });
        AppStartup.INSTANCE.onApplicationCreate();
        MarkNumQueryReporter.reportQueryStatisticsIfNeed();
        ChatUtils.initGrpc(this);
        TedLog.d(TAG, "onCreate end...");
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        TedLog.d(TAG, "TedNumberApplication onTrimMemory level = " + level);
        // Only TRIM_MEMORY_COMPLETE and above trigger cleanup. Lower levels are just logged.
        if (level >= TRIM_MEMORY_COMPLETE) {
            handleTrimMemory();
        }
    }

    private void handleTrimMemory() {
        // Runs the low-memory path, then asks SQLite to free its caches.
        onLowMemory();
        SQLiteDatabase.releaseMemory();
    }

    private void updaterInit() {
        // Strictly greater than TIRAMISU, so API 33 and below use the legacy initializer. This
        // branch runs regardless of the support flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            UpdaterInitializer.init(this);
        } else {
            LegacyUpdaterInitializer.init(this);
        }
        if (FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT) {
            // Applies the current log state now, and the callback reapplies it on every later
            // toggle.
            initTedSDKLog(LogUtil.isDebugEnabled());
            LogUtil.setOnLogSwitchChange(enabled -> {
                initTedSDKLog(enabled);
                NumberEngineManager.INSTANCE.setLogEnabled(enabled);
                return null;
            });
            TedUtils.enableBackgroundService(this);
            PhotoEngine.INSTANCE.initImageLoader(this);
            PreferenceUtils.setNumberDicDowloadType(this);
            TedLog.d(TAG, "Updater init finished...");
            return;
        }
        Log.d(TAG, "TedNumberApplication do not init");
    }

    /**
     * Keeps the three debug flags in the same state.
     */
    private void initTedSDKLog(boolean enabled) {
        YellowPageEngine.DEBUG = enabled;
        TedLog.DEBUGABLE = enabled;
        NumberEngineManager.INSTANCE.setLogEnabled(enabled);
    }

    private void registerRegionChangeReceiver() {
        RegionChangeReceiver regionChangeReceiver = new RegionChangeReceiver();
        IntentFilter regionIntentFilter = new IntentFilter();
        regionIntentFilter.addAction(RegionChangeReceiver.ACTION_REGION_CHANGED);
        // Exported, but senders must hold the given permission. Only the region-changed action is
        // delivered.
        registerReceiver(regionChangeReceiver, regionIntentFilter, "oplus.permission.OPLUS_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED);
    }

    private void notificationDataNetworkUpdate(Context context) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        try {
            Intent intent = new Intent("com.calrorix.sdk.intent.UPDATE_SETTING");
            intent.setPackage("com.android.mms");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isFromNotificationClick", true);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the
            // same intent.
            PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, CompactUtil.addMutableFlagForPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT, false));
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setContentText(context.getString(R.string.recommend_data_network_update));
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentIntent(pendIntent);
            mBuilder.setAutoCancel(true);
            Notification notification = mBuilder.build();
            // FLAG_NO_CLEAR keeps the notification through clear-all, while auto-cancel still
            // removes it when tapped.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // A fixed ID of 1, so a repeated post replaces the earlier notification.
            notificationManager.notify(1, notification);
        } catch (Exception e) {
            Log.e(TAG, "notificationDataNetworkUpdate: build pending intent failed" + e);
        }
    }

    public static boolean isBootWizardCompleted(Context context) {
        // A missing device_provisioned setting defaults to 0, which yields false.
        boolean ret = Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0) == 1;
        TedLog.d(TAG, "isBootWizardCompleted:" + ret);
        return ret;
    }
}
