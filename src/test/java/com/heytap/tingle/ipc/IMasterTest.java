/*
 * Drives an IMaster stub with hand-built parcels instead of a proxy, covering each outcome of its
 * dispatch. A correct interface token with the getState code returns the state, 3. A wrong token
 * throws SecurityException. An unknown code makes transact return false. INTERFACE_TRANSACTION
 * answers with the descriptor string.
 */
package com.heytap.tingle.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMasterTest {

    private final IMaster.Stub master = new IMaster.Stub() {
        @Override
        public int getState() {
            return 3;
        }
    };

    /**
     * Returns -1 when transact reports an unhandled code; otherwise readException rethrows any
     * exception the stub wrote before the int is read, and finally recycles both parcels even when
     * the token check throws.
     */
    private int transact(String token, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(token);
            if (!master.transact(code, data, reply, 0)) {
                return -1;
            }
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Test
    public void stubAnswersGetStateByTransaction() throws RemoteException {
        assertEquals(3, transact("com.heytap.tingle.ipc.IMaster", IMaster.Stub.TRANSACTION_getState));
        // The call is local, so the SecurityException raised for the mismatched token propagates
        // straight out of transact instead of being written to the reply.
        assertThrows(SecurityException.class, () -> transact("other", IMaster.Stub.TRANSACTION_getState));
        assertEquals(-1, transact("com.heytap.tingle.ipc.IMaster", 99));

        Parcel reply = Parcel.obtain();
        // INTERFACE_TRANSACTION needs no token in data; the stub writes its descriptor into the
        // reply, which is read back here.
        master.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        assertEquals("com.heytap.tingle.ipc.IMaster", reply.readString());
        reply.recycle();
    }
}
