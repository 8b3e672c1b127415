/*
 * Stand-in for the push SDK's client: registration hands out a register id (stable per app
 * package and app key) and answers through the callback; push can be switched off and stopped.
 * There is no push channel behind it: messages arrive through DataMessageCallbackService.
 */
package com.heytap.mcssdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

import callback.PushCallback;

public class PushService {
    private static final PushService INSTANCE = new PushService();

    private boolean enabled = true;
    private String registerId;

    public static PushService k() {
        return INSTANCE;
    }

    /** Registers the app; the callback gets 0 and the register id, or -1 while push is off. */
    public synchronized void C(Context context, String appKey, String appSecret, JSONObject extras,
                               PushCallback callback) {
        registerId = enabled ? UUID.nameUUIDFromBytes((context.getPackageName() + "/" + appKey).getBytes())
                .toString() : null;
        if (callback != null) {
            callback.onRegister(registerId != null ? 0 : -1, registerId);
        }
    }

    public synchronized boolean A(Context context) {
        return enabled;
    }

    public synchronized void y(Context context, boolean enabled) {
        this.enabled = enabled;
    }

    /** The register id handed out; null before registration and after stop. */
    public synchronized String getRegisterId() {
        return registerId;
    }

    /** Stops push: the registration is dropped. */
    public synchronized void u() {
        registerId = null;
    }
}
