/*
 * Receives task-stack events through the callbacks declared by ITaskStackListenerR.Stub and acts
 * on none of them: the class holds no fields and nearly every override has an empty body, so those
 * overrides return at once and change no state, whatever task, activity, display or keyguard
 * change is reported.
 */
package com.briberen.sysapi.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.IBinder;

/**
 * Package-private, so only code in com.briberen.sysapi.app can create it; with no constructor of
 * its own, it uses the default one.
 */
class IActivityTaskManagerNative$TaskStackListenerR extends ITaskStackListenerR.Stub {

    @Override
    public void onActivityRequested(int taskId, IBinder token) {

    }

    @Override
    public void onTaskProfileLocked(int taskId, int userId) {

    }

    @Override
    public void onTaskDisplayChanged(int taskId, int newDisplayId) {

    }

    @Override
    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {

    }

    @Override
    public void onTaskWindowingModeChanged(int taskId, int windowingMode) {

    }

    @Override
    public void onTaskMovedToBack(ActivityManager.RunningTaskInfo taskInfo) {
        throw null;
    }

    @Override
    public void onActivityLaunched(String pkg, int uid, int flags) {

    }

    /**
     * All three flags and the task info are ignored, so the combination passed makes no
     * difference.
     */
    @Override
    public void onTaskConfigChanged(ActivityManager.RunningTaskInfo taskInfo, boolean notify, boolean create,
            boolean recents) {

    }

    @Override
    public void onActivityPinned(String packageName, int userId, int taskId, int stackId) {

    }

    @Override
    public void onActivityUnpinned() {

    }

    @Override
    public void onTaskFocusChanged(int taskId) {

    }

    @Override
    public void onTaskStackEmpty(int displayId) {

    }

    @Override
    public void onTaskSleeping(int displayId) {

    }

    @Override
    public void onDisplayChanged(int displayId) {

    }

    @Override
    public void onTaskResized(int taskId, int displayId) {

    }

    @Override
    public void onTaskLockStateChanged(int taskId, boolean locked) {

    }

    @Override
    public void onKeyguardStateChanged(boolean showing) {

    }

    @Override
    public void onTaskOrientationChanged(ActivityManager.RunningTaskInfo taskInfo, int oldOrientation) {

    }

    @Override
    public void onTaskInfoUpdated(ActivityManager.RunningTaskInfo taskInfo) {

    }

    @Override
    public void onTaskComponentChanged(int taskId, ComponentName component) {

    }

    /**
     * The snapshot object is neither read nor stored here.
     */
    @Override
    public void onTaskSnapshot(int taskId, TaskSnapshotNative snapshot) {

    }

    @Override
    public void onTaskRemoved() {

    }

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onTaskStackChanged() {

    }

    @Override
    public void onTaskCreated(ActivityManager.RunningTaskInfo taskInfo) {

    }

    /**
     * Neither the task info nor newParentTaskId is read, so moves to the front leave no trace
     * here.
     */
    @Override
    public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo, int newParentTaskId) {

    }
}
