/*
 * Binder contract for a single no-argument callback, onCellLocationChanged, which callers hand to
 * the weather service's listenPhoneState. asInterface wraps a binder from another process in a
 * Proxy that sends only the interface token under code 1. A Stub subclass in the receiving process
 * handles that code in onTransact by running its own onCellLocationChanged.
 */
package com.coloros.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPhoneStateListener extends IInterface {
    String DESCRIPTOR = "com.coloros.aidl.IPhoneStateListener";

    abstract class Stub extends Binder implements IPhoneStateListener {
        /**
         * This is the only call code. It equals FIRST_CALL_TRANSACTION, so the token check in
         * onTransact applies to it.
         */
        static final int TRANSACTION_onCellLocationChanged = 1;

        private static class Proxy implements IPhoneStateListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onCellLocationChanged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IPhoneStateListener.DESCRIPTOR);
                    // Flag 0 makes the callback synchronous: the notifying thread waits until the
                    // listener's handler returns or throws.
                    this.mRemote.transact(Stub.TRANSACTION_onCellLocationChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return IPhoneStateListener.DESCRIPTOR;
            }
        }

        public Stub() {
            attachInterface(this, IPhoneStateListener.DESCRIPTOR);
        }

        public static IPhoneStateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IPhoneStateListener.DESCRIPTOR);
            if (iin == null || !(iin instanceof IPhoneStateListener)) {
                return new Proxy(obj);
            }
            return (IPhoneStateListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // A token mismatch throws SecurityException before the callback runs.
                data.enforceInterface(IPhoneStateListener.DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(IPhoneStateListener.DESCRIPTOR);
                    return true;
                case TRANSACTION_onCellLocationChanged:
                    onCellLocationChanged();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op listener whose asBinder is null. Passing it through writeStrongInterface sends a null
     * binder, so the receiver gets no listener.
     */
    class Default implements IPhoneStateListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onCellLocationChanged() throws RemoteException {}
    }

    public void onCellLocationChanged() throws RemoteException;
}
