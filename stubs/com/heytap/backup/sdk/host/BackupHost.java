// Stand-in for the backup app that loads backup and restore plug-ins (not rebuilt here). Runs one
// plug-in's lifecycle: onCreate, onPreview, onPrepare, onBackup or onRestore, onDestroy. Pause,
// continue and cancel asked for are handed to the plug-in after onCreate and before the run step.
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
import java.util.ArrayList;
import java.util.List;

public class BackupHost {
    private static final int PAUSE = 0;
    private static final int CONTINUE = 1;
    private static final int CANCEL = 2;

    private final Context mContext;
    private final BREngineConfig mConfig;
    private final BRPluginHandler mHandler;
    private final List<Integer> mRequests = new ArrayList<>();

    public BackupHost(Context context, File root) {
        mContext = context;
        mConfig = new BREngineConfig(root.getPath(), root.getPath());
        mHandler = new BRPluginHandler(root);
    }

    public synchronized void pause() {
        mRequests.add(PAUSE);
    }

    public synchronized void resume() {
        mRequests.add(CONTINUE);
    }

    public synchronized void cancel() {
        mRequests.add(CANCEL);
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
        deliverRequests(plugin);
        plugin.onPreview(new Bundle());
        plugin.onPrepare(new Bundle());
        deliverRequests(plugin);
    }

    private Bundle finish(BRPlugin plugin) {
        try {
            return plugin.onDestroy(new Bundle());
        } finally {
            mHandler.closeAll();
        }
    }

    private synchronized void deliverRequests(BRPlugin plugin) {
        for (int request : mRequests) {
            if (request == PAUSE) {
                plugin.onPause(new Bundle());
            } else if (request == CONTINUE) {
                plugin.onContinue(new Bundle());
            } else {
                plugin.onCancel(new Bundle());
            }
        }
        mRequests.clear();
    }
}
