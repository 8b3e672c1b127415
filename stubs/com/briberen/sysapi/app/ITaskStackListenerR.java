// Stand-in for the OEM framework's task stack listener interface (ITaskStackListener of Android R),
// with the callbacks that com.briberen.sysapi.app.IActivityTaskManagerNative$TaskStackListenerR implements.
package com.briberen.sysapi.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ITaskStackListenerR extends IInterface {

    void onActivityRequested(int taskId, IBinder token);

    void onTaskProfileLocked(int taskId, int userId);

    void onTaskDisplayChanged(int taskId, int newDisplayId);

    void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskWindowingModeChanged(int taskId, int windowingMode);

    void onTaskMovedToBack(ActivityManager.RunningTaskInfo taskInfo);

    void onActivityLaunched(String pkg, int uid, int flags);

    void onTaskConfigChanged(ActivityManager.RunningTaskInfo taskInfo, boolean notify, boolean create, boolean recents);

    void onActivityPinned(String packageName, int userId, int taskId, int stackId);

    void onActivityUnpinned();

    void onTaskFocusChanged(int taskId);

    void onTaskStackEmpty(int displayId);

    void onTaskSleeping(int displayId);

    void onDisplayChanged(int displayId);

    void onTaskResized(int taskId, int displayId);

    void onTaskLockStateChanged(int taskId, boolean locked);

    void onKeyguardStateChanged(boolean showing);

    void onTaskOrientationChanged(ActivityManager.RunningTaskInfo taskInfo, int oldOrientation);

    void onTaskInfoUpdated(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskComponentChanged(int taskId, ComponentName component);

    void onTaskSnapshot(int taskId, TaskSnapshotNative snapshot);

    void onTaskRemoved();

    void onTaskStarted();

    void onTaskStackChanged();

    void onTaskCreated(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo, int newParentTaskId);

    /**
     * Unlike an AIDL-generated Stub, this one attaches no descriptor and overrides no onTransact,
     * so none of these callbacks is reached through a binder transaction, only by direct Java
     * calls.
     */
    abstract class Stub extends Binder implements ITaskStackListenerR {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
