/*
 * Checks the markState that the AppApis entry held in DecouplingRegistry records when the
 * assistant marks a number against a local LookupServer. markFromAssistant reads that state from
 * the one analytics event each call must add, and classify reads back what the service stored. The
 * test marks NUMBER once, then stacks three user marks under it, and finally checks that a
 * different classify is taken.
 */
package com.calrorix.number;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calrorix.number.entrys.RequestData;
import com.calrorix.number.service.INumberService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import analytics.EventSink;
import config.ServerUrlSetting;
import decoupling.DecouplingRegistry;
import lookupserver.LookupServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class MarkFromAssistantTest {
    private static final String NUMBER = "7000000030";
    private static final String HARASSING = "骚扰电话";
    private static final String PROMOTE_SALES = "广告推销";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registryMarkFollowsTheStateRules() throws Exception {
        LookupServer server = new LookupServer(0).start();
        try {
            INumberService service = QueryStatisticsTest.bindOnline(app, server);
            // The test registers nothing, so the "appApis" entry must already be in the registry
            // from application start.
            AppApis appApis = DecouplingRegistry.get("appApis");

            // NUMBER has no mark yet, so the assistant's classify is accepted with state "1" and
            // becomes the stored classify.
            assertEquals("1", markFromAssistant(appApis, HARASSING));
            assertEquals(HARASSING, classify(service));
            // The user's own label, the user's "no mark" and the same classify stay as they are.
            String[][] userMarks = {{"My plumber", "-3"}, {"无标记", "-2"}, {HARASSING, "-1"}};
            // Each row has the user mark first, then the assistant's HARASSING attempt, which gets
            // that row's state. For example, "My plumber" gives "-3", and the user's label is
            // still what classify reads back.
            for (String[] userMark : userMarks) {
                service.markNumber(NUMBER, userMark[0], 3, 1);
                assertEquals(userMark[1], markFromAssistant(appApis, HARASSING));
                assertEquals(userMark[0], classify(service));
            }
            // The last user mark was HARASSING, yet a different classify from the assistant is
            // accepted and replaces it.
            assertEquals("1", markFromAssistant(appApis, PROMOTE_SALES));
            assertEquals(PROMOTE_SALES, classify(service));
        } finally {
            server.stop();
            System.clearProperty(ServerUrlSetting.PROPERTY);
        }
    }

    /** The assistant's mark through the registry: the markState of the event it records. */
    private String markFromAssistant(AppApis appApis, String classify) {
        // The size is taken before the call so the new event can be read at that index; the next
        // assert allows exactly one new event.
        int events = EventSink.events().size();
        appApis.markNumberFromBreeno(app, NUMBER, classify);
        List<EventSink.Event> recorded = EventSink.events();
        assertEquals(events + 1, recorded.size());
        // The event id and mark_from tie the event at that index to this mark, so a stray event
        // fails the test instead of yielding the wrong markState.
        assertEquals(201083003, recorded.get(events).eventId);
        assertEquals("breeno", recorded.get(events).params.get("mark_from"));
        return recorded.get(events).params.get("markState");
    }

    private static String classify(INumberService service) throws Exception {
        return service.queryNumberInfo(new RequestData.Builder().setNumber(NUMBER).build())
                .getMarkerData().getClassify();
    }
}
