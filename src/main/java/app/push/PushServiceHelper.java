/*
 * Static facade over the push SDK: every method forwards its arguments to the object returned by
 * PushService.k() and adds no checks of its own.
 */
package app.push;

import android.content.Context;

import com.heytap.mcssdk.PushService;

import org.json.JSONObject;

import callback.PushCallback;

public class PushServiceHelper {

    public static void register(Context context, String appKey, String appSecret, PushCallback callback) {
        // Same as registerWithExtras with extrasData set to null.
        registerWithExtras(context, appKey, appSecret, null, callback);
    }

    public static void registerWithExtras(Context context, String appKey, String appSecret, JSONObject extrasData, PushCallback callback) {
        PushService.k().C(context, appKey, appSecret, extrasData, callback);
    }

    public static boolean isEnabled(Context context) {
        return PushService.k().A(context);
    }

    public static void setEnabled(Context context, boolean isEnabled) {
        PushService.k().y(context, isEnabled);
    }

    public static void stop() {
        PushService.k().u();
    }
}
