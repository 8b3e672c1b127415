// Stand-in for the OEM framework's task snapshot type handed to onTaskSnapshot callbacks.
package com.oplus.compat.app;

public class TaskSnapshotNative {
}
