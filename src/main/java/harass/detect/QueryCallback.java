/*
 * Listener with two outcomes: an error message, or a JSON result.
 */
package harass.detect;

import org.json.JSONObject;

public interface QueryCallback {
    void onError(String message);

    void onResult(JSONObject result);
}
