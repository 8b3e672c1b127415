/*
 * Holds a scene key's version number and serializes it as a JSON object with one "version" field;
 * SessionManager caches one per scene.
 */
package app.keyexchange;

import org.json.JSONException;
import org.json.JSONObject;

import model.JsonSerializable;

public class VersionInfo implements JsonSerializable {

    private final long version;

    public VersionInfo(long version) {
        this.version = version;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject version = new JSONObject();
        version.put("version", this.version);
        return version;
    }
}
