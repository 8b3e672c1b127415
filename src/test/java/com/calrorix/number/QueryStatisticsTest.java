package com.calrorix.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import com.calrorix.number.entrys.RequestData;
import com.calrorix.number.statistics.MarkNumQueryReporter;
import com.calrorix.number.entrys.RecognitionNumber;
import com.calrorix.number.service.INumCallback;
import com.calrorix.number.service.INumberService;
import com.calrorix.number.service.NumberServiceClient;
import com.calrorix.sdk.yellow.ISingleCallback;
import com.calrorix.sdk.yellow.entry.CallerIdItem;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;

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
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import analytics.EventSink;
import number.engine.NumberEngine;
import services.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class QueryStatisticsTest {
    private static final int BLACKLIST_UID = 10123;
    private static final int PHONE_UID = 1001;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void differingAnswersRecordTheMismatchAndMatchingOnesOnlyCount() throws Exception {
        NumAllInfoItem[] answers = new NumAllInfoItem[2];
        Semaphore online = new Semaphore(0);
        Thread[] answering = new Thread[1];
        ServiceLocator.register(NumberEngine.class, (NumberEngine) Proxy.newProxyInstance(
                NumberEngine.class.getClassLoader(), new Class<?>[] {NumberEngine.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getNumInfo": return answers[0];
                        case "getNumInfoAsync":
                            // Answers as an online lookup does: later, from another thread.
                            answering[0] = new Thread(() -> {
                                online.acquireUninterruptibly();
                                ((ISingleCallback) args[2]).onSuccess(answers[1]);
                            });
                            answering[0].start();
                            return null;
                        case "isReady": return false;
                        case "getCacheSize": return 0L;
                        default: return null;
                    }
                }));
        INumberService service = NumberServiceClient.bind(app);
        shadowOf(app.getPackageManager()).setNameForUid(BLACKLIST_UID, "com.oplus.blacklistapp");
        shadowOf(app.getPackageManager()).setNameForUid(PHONE_UID, "android.uid.phone:1001");
        // A first lookup loads the classes, so the paired ones below start within the 500 ms window.
        ShadowBinder.setCallingUid(BLACKLIST_UID);
        service.queryNumberInfo(incomingCall("9876500003"));

        int events = EventSink.events().size();
        int total = countedTotal();
        answers[0] = answer(4, 10);
        answers[1] = answer(4, 12);
        pairedLookups(service);
        online.release();
        answering[0].join();
        assertEquals(total + 1, countedTotal());
        List<EventSink.Event> mismatches = since(events, 201083001);
        assertEquals(1, mismatches.size());
        assertTrue(mismatches.get(0).params.get("blacklistappQueryDetail").contains("\"markCount\":10"));
        assertTrue(mismatches.get(0).params.get("inCallUIQueryDetails").contains("\"markCount\":12"));

        answers[0] = answers[1];
        pairedLookups(service);
        online.release();
        answering[0].join();
        assertEquals(total + 2, countedTotal());
        assertEquals(1, since(events, 201083001).size());
    }

    @Test
    public void dailyReportGoesOutAfter24HoursAndResetsTheCounters() throws Exception {
        // Let the check that the app start launched finish first.
        waitFor(() -> dailyChecks().size() == 1);
        Field field = MarkNumQueryReporter.class.getDeclaredField("SP");
        field.setAccessible(true);
        SharedPreferences preferences = (SharedPreferences) field.get(null);
        int events = EventSink.events().size();

        long now = System.currentTimeMillis();
        preferences.edit().putLong("last_report_time", now - 23 * 3600_000L).commit();
        MarkNumQueryReporter.reportQueryStatisticsIfNeed();
        waitFor(() -> dailyChecks().size() == 2);
        assertEquals("process start interval less than 24h", dailyChecks().get(1));
        assertEquals(0, since(events, 201083002).size());

        preferences.edit().putLong("last_report_time", now - 24 * 3600_000L - 1).commit();
        int total = countedTotal();
        MarkNumQueryReporter.reportQueryStatisticsIfNeed();
        waitFor(() -> since(events, 201083101).size() == 1);
        assertEquals(String.valueOf(total), since(events, 201083002).get(0).params.get("total"));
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
        assertEquals(2010802, crashes.get(0).tag);
        String stack = crashes.get(0).params.get("stack_trace");
        assertTrue(stack, stack.startsWith("uncaughtException: thread:worker throwable: \n "
                + "java.lang.IllegalStateException: worker broke\n\tat "));

        Thread longCrash = new Thread(() -> {
            throw new IllegalStateException("x".repeat(5000));
        });
        longCrash.start();
        longCrash.join();
        assertEquals(4000, since(events, 201080018).get(1).params.get("stack_trace").length());
    }

    @Test
    public void blacklistLookupWithoutAnswerGivesNull() throws Exception {
        RecordingEngine.register();
        INumberService service = NumberServiceClient.bind(app);
        shadowOf(app.getPackageManager()).setNameForUid(BLACKLIST_UID, "com.oplus.blacklistapp");
        ShadowBinder.setCallingUid(BLACKLIST_UID);
        assertNull(service.queryNumberInfo(incomingCall("9876500001")));
        assertNull(MarkNumQueryReporter.getTrackErrorThreadLocalInfo().get());
    }

    /** The in-call screen's asynchronous lookup with the blacklist app's lookup of the same number meanwhile. */
    private static void pairedLookups(INumberService service) throws Exception {
        ShadowBinder.setCallingUid(PHONE_UID);
        service.queryNumberInfoAsync(incomingCall("9876500002"), new INumCallback.Stub() {
            @Override public void onSuccess(RecognitionNumber number) { }
            @Override public void onFail() { }
        });
        ShadowBinder.setCallingUid(BLACKLIST_UID);
        service.queryNumberInfo(incomingCall("9876500002"));
    }

    private static RequestData incomingCall(String number) {
        return new RequestData.Builder().setNumber(number).setDataType(2).setOperationType(1).build();
    }

    private static NumAllInfoItem answer(int tagTyp, int counter) {
        CallerIdItem.MarkerData marker = new CallerIdItem.MarkerData();
        marker.setTagTyp(tagTyp);
        marker.setCounter(counter);
        CallerIdItem callerIdItem = new CallerIdItem();
        callerIdItem.setMarkerData(marker);
        NumAllInfoItem item = new NumAllInfoItem();
        item.setSource(3);
        item.setCallerIdItem(callerIdItem);
        return item;
    }

    private static int countedTotal() {
        StringWriter dump = new StringWriter();
        MarkNumQueryReporter.dump(new PrintWriter(dump));
        Matcher matcher = Pattern.compile("total : (\\d+)").matcher(dump.toString());
        assertTrue(matcher.find());
        return Integer.parseInt(matcher.group(1));
    }

    private static List<String> dailyChecks() {
        return ShadowLog.getLogsForTag("MarkNumQueryReporter").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("process") || msg.equals("start report daily"))
                .collect(Collectors.toList());
    }

    private static List<EventSink.Event> since(int index, int eventId) {
        List<EventSink.Event> all = EventSink.events();
        return all.subList(index, all.size()).stream()
                .filter(event -> event.eventId == eventId).collect(Collectors.toList());
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
