package com.calrorix.number;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calrorix.sdk.yellow.entry.CallerIdItem;
import com.calrorix.sdk.yellow.entry.NumAllInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import analytics.EventSink;
import decoupling.DecouplingRegistry;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class MarkFromAssistantTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registryMarkFollowsTheStateRules() {
        RecordingEngine engine = RecordingEngine.register();
        AppApis appApis = DecouplingRegistry.get("appApis");
        String harassing = CallerIdItem.MarkerData.HARASSING_CALL;
        String[][] cases = {
                // custom mark, cancelled mark, same classify, new classify, no mark
                {"-1", harassing, "-3"}, {"0", harassing, "-2"}, {"4", harassing, "-1"},
                {"4", CallerIdItem.MarkerData.PROMOTE_SALES, "1"}, {null, null, "1"}};
        for (String[] mark : cases) {
            engine.answer = mark[0] == null ? null : customMark(Integer.parseInt(mark[0]), mark[1]);
            int events = EventSink.events().size();
            appApis.markNumberFromBreeno(app, "9876500010", harassing);
            List<EventSink.Event> recorded = EventSink.events();
            assertEquals(events + 1, recorded.size());
            Map<String, String> params = recorded.get(events).params;
            assertEquals(201083003, recorded.get(events).eventId);
            assertEquals("breeno", params.get("mark_from"));
            assertEquals(mark[2], params.get("markState"));
        }
    }

    private static NumAllInfoItem customMark(int tagTyp, String classify) {
        CallerIdItem.MarkerData marker = new CallerIdItem.MarkerData();
        marker.setIsCustomMark(true);
        marker.setTagTyp(tagTyp);
        marker.setClassify(classify);
        CallerIdItem callerIdItem = new CallerIdItem();
        callerIdItem.setMarkerData(marker);
        NumAllInfoItem item = new NumAllInfoItem();
        item.setCallerIdItem(callerIdItem);
        return item;
    }
}
