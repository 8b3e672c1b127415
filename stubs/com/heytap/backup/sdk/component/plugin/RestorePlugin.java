// Stand-in for the backup SDK's RestorePlugin (no backup app here).
package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;

import java.io.FileDescriptor;

public abstract class RestorePlugin extends BRPlugin {
    public abstract void onRestore(Bundle args);

    /** Opens a file under the restore root; null when it is missing. */
    public FileDescriptor getFileDescriptor(String path, int pfdMode) {
        return getHandler().getFileDescriptor(path, pfdMode);
    }
}
