// Stand-in for the backup SDK's BackupPlugin (no backup app here).
package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;

public abstract class BackupPlugin extends BRPlugin {
    public abstract void onBackup(Bundle args);

    /** Creates the file (and its folders) under the backup root for writing, truncated. */
    public FileDescriptor getFileDescriptor(String path) {
        return getHandler().getFileDescriptor(path, ParcelFileDescriptor.MODE_WRITE_ONLY
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
    }
}
