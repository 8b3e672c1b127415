/*
 * Immutable holder for a key version number that serializes to a JSON object with a single version
 * field; the encryptor records one per scene.
 */
package solsanix;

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
        JSONObject json = new JSONObject();
        json.put("version", version);
        return json;
    }
}
