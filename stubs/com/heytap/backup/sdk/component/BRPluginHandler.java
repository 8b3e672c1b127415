// Stand-in for the backup SDK's BRPluginHandler (no backup app here): the plug-in's line to the
// host stand-in. Records progress and opens the plug-in's files, keeping each stream open until
// the host closes them after onDestroy.
package com.heytap.backup.sdk.component;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BRPluginHandler {
    private final List<Bundle> mProgress = new ArrayList<>();
    private final List<Closeable> mStreams = new ArrayList<>();

    public void updateProgress(Bundle bundle) {
        mProgress.add(bundle);
    }

    public List<Bundle> getProgress() {
        return mProgress;
    }

    public FileDescriptor getFileDescriptor(String path, int pfdMode) {
        File file = new File(path);
        try {
            if (pfdMode == ParcelFileDescriptor.MODE_READ_ONLY) {
                if (!file.isFile()) {
                    return null;
                }
                FileInputStream in = new FileInputStream(file);
                mStreams.add(in);
                return in.getFD();
            }
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            mStreams.add(out);
            return out.getFD();
        } catch (IOException e) {
            return null;
        }
    }

    public void closeAll() {
        for (Closeable stream : mStreams) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
        mStreams.clear();
    }
}
