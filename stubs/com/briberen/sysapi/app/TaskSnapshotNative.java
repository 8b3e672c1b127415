// Stand-in for the OEM framework's task snapshot type handed to onTaskSnapshot callbacks.
package com.briberen.sysapi.app;

public class TaskSnapshotNative {
}
