/*
 * Stand-in for the device's analytics service that StatisticsActionUtils reports to: it logs each
 * event and keeps it in memory, newest last.
 */
package analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EventSink {
    private static final String TAG = "EventSink";
    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static final class Event {
        public final String packageName;
        public final int tag;
        public final int eventId;
        public final Map<String, String> params;

        Event(String packageName, int tag, int eventId, Map<String, String> params) {
            this.packageName = packageName;
            this.tag = tag;
            this.eventId = eventId;
            this.params = params;
        }
    }

    private EventSink() {
    }

    public static void onCommon(String packageName, int tag, int eventId, Map<String, String> params) {
        Event event = new Event(packageName, tag, eventId, new LinkedHashMap<>(params));
        EVENTS.add(event);
        Log.i(TAG, packageName + " " + tag + "/" + eventId + " " + params);
    }

    public static List<Event> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
