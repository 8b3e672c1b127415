/*
 * Stand-in for Epona's binder callback that carries a remote asynchronous call's response back.
 */
package com.oplus.epona;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransferCallback extends IInterface {
    String DESCRIPTOR = "com.oplus.epona.ITransferCallback";

    void onReceive(Response response) throws RemoteException;

    abstract class Stub extends Binder implements ITransferCallback {
        static final int TRANSACTION_onReceive = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransferCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITransferCallback ? (ITransferCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onReceive) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            onReceive(Response.CREATOR.createFromParcel(data));
            reply.writeNoException();
            return true;
        }
    }

    class Proxy implements ITransferCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onReceive(Response response) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // As in IRemoteTransfer, and unlike AIDL-generated code, the response is written
                // with no null marker, so a null response throws here instead of reaching
                // onReceive as null.
                response.writeToParcel(data, 0);
                remote.transact(Stub.TRANSACTION_onReceive, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
