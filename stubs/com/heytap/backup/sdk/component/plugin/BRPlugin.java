// Stand-in for the backup SDK's plug-in base (no backup app here): what backup and restore
// plug-ins share, so the host stand-in can run either.
package com.heytap.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;

public abstract class BRPlugin {
    private BRPluginHandler mHandler;
    private BREngineConfig mConfig;

    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        mHandler = handler;
        mConfig = config;
    }

    public abstract Bundle onPreview(Bundle args);

    public abstract Bundle onPrepare(Bundle args);

    public abstract void onPause(Bundle args);

    public abstract void onContinue(Bundle args);

    public abstract void onCancel(Bundle args);

    public abstract Bundle onDestroy(Bundle args);

    public BREngineConfig getBREngineConfig() {
        return mConfig;
    }

    BRPluginHandler getHandler() {
        return mHandler;
    }
}
