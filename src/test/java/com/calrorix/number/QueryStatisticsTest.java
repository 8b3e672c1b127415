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
import com.calrorix.number.statistics.MarkNumberQueryDetail;
import com.calrorix.number.utils.NumberInfoUtils;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import analytics.EventSink;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class QueryStatisticsTest {
    private static final int BLACKLIST_UID = 10123;
    private static final int PHONE_UID = 1001;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void differingAnswersRecordTheMismatchAndMatchingOnesOnlyCount() {
        RecordingEngine engine = RecordingEngine.register();
        shadowOf(app.getPackageManager()).setNameForUid(BLACKLIST_UID, "com.oplus.blacklistapp");
        shadowOf(app.getPackageManager()).setNameForUid(PHONE_UID, "android.uid.phone:1001");

        // A first lookup loads the classes, so the paired ones below start within the 500 ms window.
        ShadowBinder.setCallingUid(BLACKLIST_UID);
        NumberInfoUtils.queryNumberInfo(app, incomingCall("9876500003"), true);
        int events = EventSink.events().size();
        int total = countedTotal();
        pairedLookups(engine, answer(4, 10), answer(4, 12));
        List<EventSink.Event> mismatches = since(events, 201083001);
        assertEquals(1, mismatches.size());
        assertTrue(mismatches.get(0).params.get("blacklistappQueryDetail").contains("\"markCount\":10"));
        assertTrue(mismatches.get(0).params.get("inCallUIQueryDetails").contains("\"markCount\":12"));
        assertEquals(total + 1, countedTotal());

        events = EventSink.events().size();
        pairedLookups(engine, answer(4, 12), answer(4, 12));
        assertEquals(0, since(events, 201083001).size());
        assertEquals(total + 2, countedTotal());
    }

    @Test
    public void dailyReportGoesOutAfter24HoursAndResetsTheCounters() throws Exception {
        // Let the check that the app start launched finish first.
        waitFor(() -> ShadowLog.getLogsForTag("MarkNumQueryReporter").stream().anyMatch(log ->
                log.msg.startsWith("process") || log.msg.startsWith("start report")));
        Field field = MarkNumQueryReporter.class.getDeclaredField("SP");
        field.setAccessible(true);
        SharedPreferences preferences = (SharedPreferences) field.get(null);
        int events = EventSink.events().size();

        long now = System.currentTimeMillis();
        preferences.edit().putLong("last_report_time", now - 23 * 3600_000L).commit();
        MarkNumQueryReporter.reportQueryStatisticsIfNeed();
        waitFor(() -> ShadowLog.getLogsForTag("MarkNumQueryReporter").stream()
                .anyMatch(log -> log.msg.equals("process start interval less than 24h")));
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
    public void blacklistLookupWithoutAnswerGivesNull() {
        RecordingEngine.register();
        shadowOf(app.getPackageManager()).setNameForUid(BLACKLIST_UID, "com.oplus.blacklistapp");
        ShadowBinder.setCallingUid(BLACKLIST_UID);
        assertNull(NumberInfoUtils.queryNumberInfo(app, incomingCall("9876500001"), true));
        assertNull(MarkNumQueryReporter.getTrackErrorThreadLocalInfo().get());
    }

    /** The in-call screen's lookup as NumberService runs it, with the blacklist app's lookup in between. */
    private void pairedLookups(RecordingEngine engine, NumAllInfoItem blacklistAnswer, NumAllInfoItem inCallAnswer) {
        String number = "9876500002";
        ShadowBinder.setCallingUid(PHONE_UID);
        com.calrorix.sdk.yellow.entry.RequestData inCall =
                new com.calrorix.sdk.yellow.entry.RequestData.Builder().setNumber(number).build();
        MarkNumberQueryDetail memory = MarkNumQueryReporter.collectInCallUIQueryMemoryCacheBefore(inCall);
        MarkNumQueryReporter.collectInCallUIQueryMemoryCacheAfter(null, memory);

        ShadowBinder.setCallingUid(BLACKLIST_UID);
        engine.answer = blacklistAnswer;
        assertEquals(blacklistAnswer.getCallerIdItem().getMarkerData().getCounter(),
                NumberInfoUtils.queryNumberInfo(app, incomingCall(number), true).getMarkerData().getCounter());

        MarkNumQueryReporter.collectInCallUIQueryOnSuccess(number, inCallAnswer, memory);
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
