/*
 * Stand-in for the push SDK's data-message service. The push channel delivers a pass-through
 * message by starting the app's subclass with the extras "title" and "content"; the service builds
 * a PushMessage of them and hands it to {@link #a(Context, PushMessage)}.
 */
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import push.PushMessage;

public abstract class DataMessageCallbackService extends Service {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            a(this, new PushMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Receives one data message; the base handler only logs its arrival. */
    public void a(Context context, PushMessage message) {
        Log.d("DataMessageCallbackService", "data message: " + message.getTitle());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
