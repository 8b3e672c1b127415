/*
 * Round-trips the online-recognition switch through a backup host. A backup plugin writes into a
 * temporary folder. App state is then wiped and the switch set the other way, and a restore plugin
 * must bring back the saved value. The network switch is checked in the "property" preferences
 * file. Two edge cases are covered: a host cancelled before backup, and a restore when nothing was
 * backed up.
 */
package com.coloros.backupandrestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.calrorix.number.utils.PreferenceUtils;
import com.heytap.backup.sdk.host.BackupHost;
import com.heytap.backup.sdk.host.listener.ProgressHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private void freshAppState() {
        // commit writes synchronously, so the cleared file is in place before the following steps
        // read or write preferences.
        context.getSharedPreferences("property", 0).edit().clear().commit();
    }

    private void backupThenRestoreIntoFreshState(boolean switchOn) {
        PreferenceUtils.setOnlineRecognizeSwitchStatus(context, switchOn);
        // The rule gives each test a new empty folder, so a restore only ever sees a backup file
        // made in the same test.
        BackupHost host = new BackupHost(context, root.getRoot());
        Bundle backup = host.backup(new BackupAgentPlugin());
        assertEquals(1, ProgressHelper.getBRResult(backup));
        assertEquals(1, ProgressHelper.getCompletedCount(backup));

        freshAppState();
        // Setting the opposite value before restoring means the final assert can pass only if the
        // restore wrote the value back, not because the old value stayed.
        PreferenceUtils.setOnlineRecognizeSwitchStatus(context, !switchOn);
        Bundle restore = host.restore(new RestoreAgentPlugin());
        assertEquals(1, ProgressHelper.getBRResult(restore));
        // The restore's completed count is read from the host's progress list at index 1, the
        // entry after the backup's.
        assertEquals(1, ProgressHelper.getCompletedCount(host.getProgress().get(1)));
        assertEquals(switchOn, PreferenceUtils.isOnlineRecognizeSwitchOn(context));
    }

    @Test
    public void switchOnComesBackOnWithTheNetworkSwitch() {
        backupThenRestoreIntoFreshState(true);
        assertTrue(context.getSharedPreferences("property", 0).getBoolean("network_switch", false));
    }

    @Test
    public void switchOffComesBackOffAndLeavesTheNetworkSwitchAlone() {
        backupThenRestoreIntoFreshState(false);
        assertFalse(PreferenceUtils.containsNetworkSwitch(context));
    }

    @Test
    public void backupCancelledBeforeItRunsReportsResult3() {
        BackupHost host = new BackupHost(context, root.getRoot());
        // Cancelling before backup must yield result code 3 with nothing completed and no progress
        // entry recorded.
        host.cancel();
        Bundle result = host.backup(new BackupAgentPlugin());
        assertEquals(3, ProgressHelper.getBRResult(result));
        assertEquals(0, ProgressHelper.getCompletedCount(result));
        assertTrue(host.getProgress().isEmpty());
    }

    @Test
    public void restoreWithoutBackupFileChangesNothing() {
        PreferenceUtils.setOnlineRecognizeSwitchStatus(context, true);
        BackupHost host = new BackupHost(context, root.getRoot());
        Bundle result = host.restore(new RestoreAgentPlugin());
        assertEquals(0, ProgressHelper.getCompletedCount(result));
        assertTrue(PreferenceUtils.isOnlineRecognizeSwitchOn(context));
        assertFalse(PreferenceUtils.containsNetworkSwitch(context));
    }
}
