/*
 * Implements every callback of ITaskStackListenerR.Stub with an empty body, so an instance takes
 * each task stack notification and does nothing with it. The notifications cover task creation,
 * removal, moves, focus, pinning, orientation, snapshots and docked stack changes. No fields are
 * kept and no state is shared between callbacks, so the order and number of calls have no effect.
 * Code that cares about only a few events can extend this class and override those alone, without
 * writing the rest.
 */
package com.oplus.compat.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.IBinder;

/**
 * The class is package-private, so only code in com.oplus.compat.app can create or extend it.
 */
class IActivityTaskManagerNative$TaskStackListenerR extends ITaskStackListenerR.Stub {
    /**
     * Like every override here, this returns without touching its arguments, so null taskInfo,
     * snapshot, componentName or binder values raise nothing in this class.
     */
    @Override
    public void onTaskOrientationChanged(ActivityManager.RunningTaskInfo taskInfo, int orientation) {
    }

    @Override
    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
    }

    @Override
    public void onTaskRequestedOrientationChanged(int taskId, int orientation) {
    }

    @Override
    public void onTaskRemovalStarted(ActivityManager.RunningTaskInfo taskInfo) {
    }

    @Override
    public void onActivityForcedResizable(String packageName, int taskId, int reason) {
    }

    @Override
    public void onActivityRestartAttempt(ActivityManager.RunningTaskInfo taskInfo, boolean homeTaskVisible,
            boolean clearedTask, boolean wasVisible) {
    }

    @Override
    public void onActivityPinned(String packageName, int userId, int taskId, int stackId) {
    }

    @Override
    public void onActivityUnpinned() {
    }

    @Override
    public void onTaskRemoved(int taskId) {
    }

    @Override
    public void onTaskMovedToBack(int taskId) {
    }

    @Override
    public void onTaskMovedToStack(ActivityManager.RunningTaskInfo taskInfo, int stackId) {
    }

    @Override
    public void onTaskRemovedFromStack(int taskId) {
    }

    @Override
    public void onTaskDisplayChanged(int taskId, int displayId) {
    }

    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) {
    }

    @Override
    public void onTaskPinnedToStack(int taskId) {
    }

    /**
     * snapshot is a TaskSnapshotNative rather than a platform type, and it is ignored like every
     * other argument.
     */
    @Override
    public void onTaskSnapshotChanged(int taskId, TaskSnapshotNative snapshot) {
    }

    @Override
    public void onTaskBinderChanged(int taskId, IBinder binder) {
    }

    @Override
    public void onTaskSizeChanged(int taskId, int size) {
    }

    @Override
    public void onTaskFocusCleared() {
    }

    @Override
    public void onTaskFocusChanged(int taskId, boolean focused) {
    }

    @Override
    public void onTaskProfileLocked(int taskId, int userId) {
    }

    @Override
    public void onDockedStackMinimized(boolean minimized) {
    }

    @Override
    public void onActivityDismissingDockedStack() {
    }

    @Override
    public void onTaskStackChanged() {
    }

    /**
     * An override in a subclass gets nothing from this no-op super call, so skipping super here
     * loses no behaviour.
     */
    @Override
    public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
    }

    @Override
    public void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo) {
    }
}
