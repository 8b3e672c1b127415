/*
 * Defines a Binder interface with one remote call, getState, which returns an int. Default is a
 * no-IPC fallback that answers 0 and has no binder. Stub is the receiving side: onTransact checks
 * the interface token and runs getState. Proxy is the calling side: it writes the token, sends
 * transaction code 4, and reads back the result. The write order on one side and the read order on
 * the other must stay in step.
 */
package com.heytap.tingle.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMaster extends IInterface {

    int getState() throws RemoteException;

    class Default implements IMaster {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int getState() throws RemoteException {
            return 0;
        }
    }

    abstract class Stub extends Binder implements IMaster {
        /**
         * The proxy writes this token and enforceInterface checks it, so both sides must use the
         * same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.heytap.tingle.ipc.IMaster";

        /**
         * Stub and Proxy share this code, and any other code falls through to Binder's default
         * handling.
         */
        static final int TRANSACTION_getState = 4;

        public Stub() {
            // Registers this object under the descriptor so a lookup in the same process finds it
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A descriptor query is answered before the token check, because it carries no
            // interface token.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getState();
                    // This reply layout, an exception header followed by the int, must match the
                    // read order in Proxy.getState.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IMaster {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, data, reply, 0);
                    // Consumes the header written by writeNoException and rethrows any remote
                    // exception before the int is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
