/*
 * Robolectric tests that boot the app under an India locale and check what startup leaves behind:
 * recognition enabled, two harass-detection jobs scheduled, the app API registered, and no error
 * logs. Other tests drive the app through StartDriver, the settings content provider, broadcasts
 * and system settings, then read the effects from NumberEngineManager, HarassDetectHelper, the log
 * flags and a local lookup server. Effects that happen off the main thread are awaited with
 * StartDriver.waitFor, while main-thread work is flushed by idling the main looper.
 */
package com.calrorix.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.calrorix.number.receiver.DebugStatusChangeReceiver;
import com.calrorix.number.receiver.RegionChangeReceiver;
import com.calrorix.number.utils.TedLog;
import com.coloros.FeatureOption;
import com.google.protobuf.Any;
import com.oplus.number.engine.OplusNumberEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import config.ServerUrlSetting;
import decoupling.DecouplingRegistry;
import harass.detect.HarassDetectHelper;
import harass.detect.PhoneLogger;
import lookupserver.LookupServer;
import lookupserver.NumberBook;
import number.engine.NumberEngineManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class AppStartTest {
    /**
     * The permission that the log-switch and region-change broadcasts are sent with.
     */
    private static final String SAFE_PERMISSION = "oplus.permission.OPLUS_COMPONENT_SAFE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootsWithRecognitionInTheMetaDataRegion() {
        assertTrue(app instanceof TedNumberApplication);
        // Startup counts as clean when no log at ERROR or above was written and nothing was logged
        // under the ChatUtils tag.
        assertNothingCaught();
        assertTrue(FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT);
        // Jobs are sorted by id so the joined string does not depend on scheduler order; 1001 must
        // be periodic and 1002 must run once.
        assertEquals("1001 com.oplus.harassdetec.LocalDicUpdateJob periodic, "
                        + "1002 com.oplus.harassdetec.SetIncrementalUpdatePeriodJob once",
                app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                        .sorted((a, b) -> a.getId() - b.getId())
                        .map(job -> job.getId() + " " + job.getService().getClassName()
                                + (job.isPeriodic() ? " periodic" : " once"))
                        .collect(Collectors.joining(", ")));
        // The app API is looked up under the key "appApis" in DecouplingRegistry and must be an
        // AppApiImpl.
        assertTrue(DecouplingRegistry.<AppApis>get("appApis") instanceof AppApiImpl);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void bootsWithoutRecognitionElsewhere() {
        assertNothingCaught();
        assertFalse(FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT);
    }

    @Test
    public void switchesReachTheEngine() throws Exception {
        // Turning the online switch on makes the engine ready, and turning it off makes it not
        // ready.
        StartDriver.setOnlineSwitch(app, true);
        assertTrue(NumberEngineManager.INSTANCE.isReady());
        // get_property is given false as the default, so a true answer proves the stored switch
        // value was read rather than the default.
        Bundle asked = new Bundle();
        asked.putBoolean("online_recognize_switch", false);
        assertTrue(app.getContentResolver().call(Uri.parse("content://com.number.recognition.settings"),
                "get_property", null, asked).getBoolean("online_recognize_switch"));
        StartDriver.setOnlineSwitch(app, false);
        assertFalse(NumberEngineManager.INSTANCE.isReady());

        // An empty list replaces a stored one; a value of no stored type is not reported as saved.
        Uri settings = Uri.parse("content://com.number.recognition.settings");
        Bundle lists = new Bundle();
        lists.putStringArrayList("blocked_apps", new ArrayList<>(List.of("a")));
        // A one-item list is stored first, then overwritten with an empty list sent in the same
        // bundle as a null string.
        app.getContentResolver().call(settings, "set_property", null, lists);
        lists.putStringArrayList("blocked_apps", new ArrayList<>());
        lists.putString("no_value", null);
        Bundle saved = app.getContentResolver().call(settings, "set_property", null, lists);
        assertTrue(saved.getBoolean("blocked_apps"));
        // The answer bundle holds true for blocked_apps and has no entry at all for no_value.
        assertFalse(saved.containsKey("no_value"));
        lists.putStringArrayList("blocked_apps", new ArrayList<>(List.of("default")));
        // The default passed here is ["default"], so an empty answer shows that the empty list was
        // stored and not missing.
        assertTrue(app.getContentResolver().call(settings, "get_property", null, lists)
                .getStringArrayList("blocked_apps").isEmpty());

        // Test mode is off at first and turns on once the global and system settings are set to 1
        // and the main looper has run their observers.
        assertFalse(HarassDetectHelper.isTestMode());
        Settings.Global.putInt(app.getContentResolver(), "comm_simsettings_huge_traffic_ability", 1);
        Settings.System.putInt(app.getContentResolver(), "use_data_network_update_switch", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HarassDetectHelper.isTestMode());
    }

    @Test
    public void receiversHaveTheirEffects() throws Exception {
        StartDriver.setOnlineSwitch(app, true);
        // Network access is first set up with false, and the statistics broadcast must still leave
        // the engine ready.
        NumberEngineManager.INSTANCE.initNetworkAccess(false);
        app.sendBroadcast(new Intent(BootBroadcastReceiver.ACTION_ACTIVATE_STATISTICS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NumberEngineManager.INSTANCE.isReady());
        // Setting network access again adds no observer of the agreed version.
        Field engineApp = OplusNumberEngine.class.getDeclaredField("application");
        engineApp.setAccessible(true);
        ShadowContentResolver resolver = shadowOf(((Application) engineApp.get(null)).getContentResolver());
        Uri agreeVersion = Settings.System.getUriFor("number_recognition_user_notice_agree_version");
        // The number of observers on the agree-version setting must stay the same when
        // initNetworkAccess is called a second time.
        int registered = resolver.getContentObservers(agreeVersion).size();
        NumberEngineManager.INSTANCE.initNetworkAccess(true);
        assertEquals(registered, resolver.getContentObservers(agreeVersion).size());

        // A resource-update broadcast must lead the engine to log the path it updates from.
        app.sendBroadcast(new Intent("com.coloros.sau.DATARES_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
        StartDriver.waitFor(() -> ShadowLog.getLogsForTag("OplusNumberEngine").stream().anyMatch(log ->
                log.msg.equals("sauUpdate = /data/oplus/common/sau_res/res/comm_number_recognition")));

        // The log-switch observer and receiver are registered off the main thread.
        StartDriver.waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof DebugStatusChangeReceiver));
        // Setting number.log.switch to 1 turns on both TedLog and PhoneLogger debugging, and 0
        // turns both off.
        Settings.System.putInt(app.getContentResolver(), "number.log.switch", 1);
        StartDriver.waitFor(() -> TedLog.DEBUGABLE && PhoneLogger.getDebugEnabled());
        Settings.System.putInt(app.getContentResolver(), "number.log.switch", 0);
        StartDriver.waitFor(() -> !TedLog.DEBUGABLE && !PhoneLogger.getDebugEnabled());
        // With the assert-panic property set, the log-switch broadcast sent with the permission
        // turns TedLog debugging back on.
        ShadowSystemProperties.override("persist.sys.assert.panic", "true");
        app.sendBroadcast(new Intent("number.log.switch.broadcast"), SAFE_PERMISSION);
        StartDriver.waitFor(() -> TedLog.DEBUGABLE);

        // The default locale is saved and restored in finally, because changing it affects later
        // tests in the same process.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // After a region change under a US locale, recognition support is switched off.
            app.sendBroadcast(new Intent(RegionChangeReceiver.ACTION_REGION_CHANGED), SAFE_PERMISSION);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(FeatureOption.TED_NUMBER_RECOGNITION_SUPPORT);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void routeChatAnswersWithTheParcelledNumber() throws Exception {
        // Port 0 lets the lookup server pick a free port; its URL is passed through a system
        // property that the finally block clears.
        LookupServer server = new LookupServer(0).start();
        NumberBook.load().register(server);
        try {
            System.setProperty(ServerUrlSetting.PROPERTY, server.getUrl());
            StartDriver.presentValidatedNetwork(app);
            StartDriver.setOnlineSwitch(app, true);
            // A route-chat query for the number must come back as a RecognitionNumber carrying the
            // name from the number book.
            assertTrue(StartDriver.queryOverRouteChat("9876543210")
                    .startsWith("RecognitionNumber{name=City Hospital, number=9876543210,"));
        } finally {
            server.stop();
            System.clearProperty(ServerUrlSetting.PROPERTY);
        }
        // A chat whose packed message is a ResponseChat instead of a query is answered with "query
        // fail".
        assertEquals("query fail", StartDriver.chat(Any.pack(GrpcInfo.ResponseChat.newBuilder().setResult("hi").build())));
    }

    private static void assertNothingCaught() {
        // Joins each offending log as "tag: message", so a failure shows every one of them and an
        // empty string means there were none.
        assertEquals("", ShadowLog.getLogs().stream()
                .filter(log -> log.type >= Log.ERROR || "ChatUtils".equals(log.tag))
                .map(log -> log.tag + ": " + log.msg).collect(Collectors.joining("\n")));
    }
}
