// Stand-in for the OEM framework's task stack listener interface (ITaskStackListener of Android R),
// with the callbacks that com.oplus.compat.app.IActivityTaskManagerNative$TaskStackListenerR implements.
package com.oplus.compat.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ITaskStackListenerR extends IInterface {

    void onTaskOrientationChanged(ActivityManager.RunningTaskInfo taskInfo, int orientation);

    void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskRequestedOrientationChanged(int taskId, int orientation);

    void onTaskRemovalStarted(ActivityManager.RunningTaskInfo taskInfo);

    void onActivityForcedResizable(String packageName, int taskId, int reason);

    void onActivityRestartAttempt(ActivityManager.RunningTaskInfo taskInfo, boolean homeTaskVisible, boolean clearedTask, boolean wasVisible);

    void onActivityPinned(String packageName, int userId, int taskId, int stackId);

    void onActivityUnpinned();

    void onTaskRemoved(int taskId);

    void onTaskMovedToBack(int taskId);

    void onTaskMovedToStack(ActivityManager.RunningTaskInfo taskInfo, int stackId);

    void onTaskRemovedFromStack(int taskId);

    void onTaskDisplayChanged(int taskId, int displayId);

    void onTaskCreated(int taskId, ComponentName componentName);

    void onTaskPinnedToStack(int taskId);

    void onTaskSnapshotChanged(int taskId, TaskSnapshotNative snapshot);

    void onTaskBinderChanged(int taskId, IBinder binder);

    void onTaskSizeChanged(int taskId, int size);

    void onTaskFocusCleared();

    void onTaskFocusChanged(int taskId, boolean focused);

    void onTaskProfileLocked(int taskId, int userId);

    void onDockedStackMinimized(boolean minimized);

    void onActivityDismissingDockedStack();

    void onTaskStackChanged();

    void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo);

    /**
     * Unlike an AIDL-generated Stub such as Android's ITaskStackListener.Stub, this one attaches
     * no interface descriptor and overrides no onTransact, so binder transactions sent to it reach
     * none of the callbacks above.
     */
    abstract class Stub extends Binder implements ITaskStackListenerR {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
