// Stand-in for the backup app that loads backup and restore plug-ins (not rebuilt here). Runs one
// plug-in's lifecycle: onCreate, onPreview, onPrepare, onBackup or onRestore, onDestroy. A cancel
// asked for is handed to the plug-in after onCreate and before the run step.
// One root folder serves backup and restore; the plug-in's files are opened under it and closed
// after onDestroy. Progress the plug-in reports is recorded; each run returns onDestroy's bundle.
package com.heytap.backup.sdk.host;

import android.content.Context;
import android.os.Bundle;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.BRPlugin;
import com.heytap.backup.sdk.component.plugin.BackupPlugin;
import com.heytap.backup.sdk.component.plugin.RestorePlugin;

import java.io.File;
import java.util.List;

public class BackupHost {
    private final Context mContext;
    private final BREngineConfig mConfig;
    private final BRPluginHandler mHandler;
    private boolean mCancelRequested;

    public BackupHost(Context context, File root) {
        mContext = context;
        mConfig = new BREngineConfig(root.getPath(), root.getPath());
        mHandler = new BRPluginHandler();
    }

    public synchronized void cancel() {
        mCancelRequested = true;
    }

    public List<Bundle> getProgress() {
        return mHandler.getProgress();
    }

    public Bundle backup(BackupPlugin plugin) {
        start(plugin);
        plugin.onBackup(new Bundle());
        return finish(plugin);
    }

    public Bundle restore(RestorePlugin plugin) {
        start(plugin);
        plugin.onRestore(new Bundle());
        return finish(plugin);
    }

    private void start(BRPlugin plugin) {
        plugin.onCreate(mContext, mHandler, mConfig);
        deliverCancel(plugin);
        plugin.onPreview(new Bundle());
        plugin.onPrepare(new Bundle());
        deliverCancel(plugin);
    }

    private Bundle finish(BRPlugin plugin) {
        try {
            return plugin.onDestroy(new Bundle());
        } finally {
            mHandler.closeAll();
        }
    }

    private synchronized void deliverCancel(BRPlugin plugin) {
        if (mCancelRequested) {
            plugin.onCancel(new Bundle());
        }
        mCancelRequested = false;
    }
}
