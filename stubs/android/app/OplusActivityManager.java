/*
 * Stand-in for the OEM framework's activity manager extension (a device service, not in
 * android-all): the background-restriction exemption is only logged.
 */
package android.app;

import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class OplusActivityManager {
    private static final String TAG = "OplusActivityManager";

    public OplusActivityManager() {
    }

    public void addBackgroundRestrictedInfo(String callerPackage, List<String> packages) throws RemoteException {
        Log.i(TAG, "addBackgroundRestrictedInfo " + callerPackage + " " + packages);
    }
}
