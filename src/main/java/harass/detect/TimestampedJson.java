/*
 * Holds a JSONObject together with the wall-clock time in milliseconds at which it was wrapped;
 * cached is always false because only the constructor sets it.
 */
package harass.detect;

import org.json.JSONObject;

public class TimestampedJson {
    private final boolean cached;
    private JSONObject data;
    private long timestamp;

    public TimestampedJson(JSONObject data) {
        this.timestamp = System.currentTimeMillis();
        this.cached = false;
        this.data = data;
    }

    public boolean isCached() {
        return this.cached;
    }

    public JSONObject getData() {
        return this.data;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
