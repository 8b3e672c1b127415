/*
 * Tests MarkNumQueryReporter through the bound INumberService, EventSink and the log. The tests
 * cover four things: paired lookups of one number from two calling apps, the daily report after 24
 * hours, uncaught thread exceptions, and a failed engine lookup. The caller is chosen with
 * ShadowBinder's calling UID, which is mapped to a package name in the shadow package manager. The
 * helpers read events recorded after a saved index, the counted total parsed from the reporter's
 * dump, and the reporter's daily-check log lines. bindOnline is also used by
 * MarkFromAssistantTest.
 */
package com.calrorix.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import com.calrorix.number.entrys.RecognitionNumber;
import com.calrorix.number.entrys.RequestData;
import com.calrorix.number.service.INumCallback;
import com.calrorix.number.service.INumberService;
import com.calrorix.number.service.NumberServiceClient;
import com.calrorix.number.statistics.MarkNumQueryReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import analytics.EventSink;
import config.ServerUrlSetting;
import lookupserver.LookupServer;
import lookupserver.NumberBook;
import number.engine.NumberEngine;
import services.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class QueryStatisticsTest {
    /**
     * These UIDs only identify a caller through the package names the tests register for them.
     */
    private static final int BLACKLIST_UID = 10123;
    private static final int PHONE_UID = 1001;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void differingAnswersRecordTheMismatchAndMatchingOnesOnlyCount() throws Exception {
        LookupServer server = new LookupServer(0).start();
        // The book is registered on the server, so book.mark changes what online lookups return.
        NumberBook book = NumberBook.load().register(server);
        try {
            INumberService service = bindOnline(app, server);
            shadowOf(app.getPackageManager()).setNameForUid(BLACKLIST_UID, "com.oplus.blacklistapp");
            shadowOf(app.getPackageManager()).setNameForUid(PHONE_UID, "android.uid.phone:1001");
            // Classify "3" gives each of these numbers the server mark count of 1 that the asserts
            // below expect.
            book.mark("7000000021", "3");
            book.mark("7000000022", "3");
            // A first lookup loads the classes, so the paired ones below start within the 500 ms window.
            ShadowBinder.setCallingUid(BLACKLIST_UID);
            service.queryNumberInfo(incomingCall("7000000020", false));
            // The index and total are taken after the warm-up lookup, so neither the event checks
            // nor the counted delta include it.
            int events = EventSink.events().size();
            int total = countedTotal();

            // The blacklist app asks offline and finds no mark; the in-call screen's online lookup finds the server's.
            assertNull(service.queryNumberInfo(incomingCall("7000000021", false)).getMarkerData());
            ShadowBinder.setCallingUid(PHONE_UID);
            // The callback does nothing; the test waits for the mismatch event instead, and
            // waitFor idles the main looper meanwhile.
            service.queryNumberInfoAsync(incomingCall("7000000021", true), new INumCallback.Stub() {
                @Override public void onSuccess(RecognitionNumber number) { }
                @Override public void onFail() { }
            });
            StartDriver.waitFor(() -> since(events, 201083001).size() == 1);
            EventSink.Event mismatch = since(events, 201083001).get(0);
            // The details are matched as JSON fragments: markCount 0 on the blacklist side and 1
            // on the in-call side is the difference being recorded.
            assertTrue(mismatch.params.get("blacklistappQueryDetail").contains("\"markCount\":0"));
            assertTrue(mismatch.params.get("inCallUIQueryDetails").contains("\"markCount\":1"));
            // The pair adds exactly one to the total.
            assertEquals(total + 1, countedTotal());

            // Both find the server's mark: the blacklist app online, the in-call screen in the memory cache.
            ShadowBinder.setCallingUid(BLACKLIST_UID);
            assertEquals(1, service.queryNumberInfo(incomingCall("7000000022", true)).getMarkerData().getCounter());
            ShadowBinder.setCallingUid(PHONE_UID);
            // The value returned directly by the async call is asserted, so a null callback is
            // passed here.
            assertEquals(1, service.queryNumberInfoAsync(incomingCall("7000000022", true), null).getMarkerData().getCounter());
            assertEquals(total + 2, countedTotal());
            // There is still only one mismatch event, so the matching pair raised the total
            // without recording a mismatch.
            assertEquals(1, since(events, 201083001).size());
        } finally {
            server.stop();
            System.clearProperty(ServerUrlSetting.PROPERTY);
        }
    }

    @Test
    public void dailyReportGoesOutAfter24HoursAndResetsTheCounters() throws Exception {
        // Let the check that the app start launched finish first.
        StartDriver.waitFor(() -> dailyChecks().size() == 1);
        // SP is a private static field; reflection gets the reporter's own preferences so
        // last_report_time can be backdated.
        Field field = MarkNumQueryReporter.class.getDeclaredField("SP");
        field.setAccessible(true);
        SharedPreferences preferences = (SharedPreferences) field.get(null);
        int events = EventSink.events().size();

        long now = System.currentTimeMillis();
        // 23 hours ago is under 24 h, so the check only logs its skip reason and sends no
        // 201083002 event.
        preferences.edit().putLong("last_report_time", now - 23 * 3600_000L).commit();
        MarkNumQueryReporter.reportQueryStatisticsIfNeed();
        StartDriver.waitFor(() -> dailyChecks().size() == 2);
        assertEquals("process start interval less than 24h", dailyChecks().get(1));
        assertEquals(0, since(events, 201083002).size());

        // 24 hours plus 1 ms ago is just past the boundary, so this call sends the report.
        preferences.edit().putLong("last_report_time", now - 24 * 3600_000L - 1).commit();
        int total = countedTotal();
        MarkNumQueryReporter.reportQueryStatisticsIfNeed();
        // The test waits for event 201083101 before reading 201083002, whose total must equal the
        // count taken just before the call.
        StartDriver.waitFor(() -> since(events, 201083101).size() == 1);
        assertEquals(String.valueOf(total), since(events, 201083002).get(0).params.get("total"));
        // After the report the counters are reset: the total is 0, query_statistics is removed,
        // and last_report_time is no earlier than the now read above.
        assertEquals(0, countedTotal());
        assertFalse(preferences.contains("query_statistics"));
        assertTrue(preferences.getLong("last_report_time", 0) >= now);
    }

    @Test
    public void backgroundCrashIsReportedWithItsStack() throws Exception {
        int events = EventSink.events().size();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker broke");
        }, "worker");
        worker.start();
        worker.join();
        List<EventSink.Event> crashes = since(events, 201080018);
        assertEquals(1, crashes.size());
        // Besides event id 201080018, a crash event carries tag 2010802.
        assertEquals(2010802, crashes.get(0).tag);
        String stack = crashes.get(0).params.get("stack_trace");
        // The text starts with the thread name and the throwable, followed by its frames.
        assertTrue(stack, stack.startsWith("uncaughtException: thread:worker throwable: \n "
                + "java.lang.IllegalStateException: worker broke\n\tat "));

        Thread longCrash = new Thread(() -> {
            // A 5000-character message makes the stack text longer than 4000, so the second
            // crash's stack_trace is cut to exactly 4000 characters.
            throw new IllegalStateException("x".repeat(5000));
        });
        longCrash.start();
        longCrash.join();
        assertEquals(4000, since(events, 201080018).get(1).params.get("stack_trace").length());
    }

    @Test
    public void blacklistLookupWithoutAnswerGivesNull() throws Exception {
        // The engine answers null when its lookup fails.
        ServiceLocator.register(NumberEngine.class, (NumberEngine) Proxy.newProxyInstance(NumberEngine.class.getClassLoader(),
                new Class<?>[] {NumberEngine.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        INumberService service = NumberServiceClient.bind(app);
        shadowOf(app.getPackageManager()).setNameForUid(BLACKLIST_UID, "com.oplus.blacklistapp");
        ShadowBinder.setCallingUid(BLACKLIST_UID);
        assertNull(service.queryNumberInfo(incomingCall("9876500001", false)));
        // No error info is left in the reporter's thread-local after the null answer.
        assertNull(MarkNumQueryReporter.getTrackErrorThreadLocalInfo().get());
    }

    /** The app's server URL set to the lookup server, the online switch on and the network up; the service bound. */
    static INumberService bindOnline(Application app, LookupServer server) throws Exception {
        // System properties outlive the test, so callers clear ServerUrlSetting.PROPERTY when
        // done.
        System.setProperty(ServerUrlSetting.PROPERTY, server.getUrl());
        StartDriver.presentValidatedNetwork(app);
        StartDriver.setOnlineSwitch(app, true);
        return NumberServiceClient.bind(app);
    }

    private static RequestData incomingCall(String number, boolean online) {
        return new RequestData.Builder().setNumber(number).setNetAccessable(online).build();
    }

    private static int countedTotal() {
        StringWriter dump = new StringWriter();
        MarkNumQueryReporter.dump(new PrintWriter(dump));
        // Reads the first "total : N" in the dump; the assert fails the test if the dump has none.
        Matcher matcher = Pattern.compile("total : (\\d+)").matcher(dump.toString());
        assertTrue(matcher.find());
        return Integer.parseInt(matcher.group(1));
    }

    /**
     * Keeps only the daily-check lines, the "process ..." skip reasons and "start report daily",
     * in log order, so index 1 is the second check.
     */
    private static List<String> dailyChecks() {
        return ShadowLog.getLogsForTag("MarkNumQueryReporter").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("process") || msg.equals("start report daily"))
                .collect(Collectors.toList());
    }

    /**
     * The index is an EventSink size saved earlier; subList drops older events before filtering by
     * id.
     */
    private static List<EventSink.Event> since(int index, int eventId) {
        List<EventSink.Event> all = EventSink.events();
        return all.subList(index, all.size()).stream()
                .filter(event -> event.eventId == eventId).collect(Collectors.toList());
    }
}
