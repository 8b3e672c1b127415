/*
 * Returns the outcome of one lookup to the client as a one-way binder call. The client subclasses
 * Stub and passes it as a binder argument to INumberService. The service side turns it back into
 * an INumCallback through asInterface, gets a Proxy for a remote client, and calls onSuccess or
 * onFail. Each Proxy call writes the interface token first, and Stub.onTransact checks that token
 * before reading any argument.
 */
package com.calrorix.number.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calrorix.number.entrys.RecognitionNumber;

/**
 * One-way callback that a client passes to INumberService for a single asynchronous lookup.
 */
public interface INumCallback extends IInterface {
    String DESCRIPTOR = "com.calrorix.number.service.INumCallback";

    abstract class Stub extends Binder implements INumCallback {
        /**
         * Both sides must agree on these codes: onSuccess is the first call code and onFail the
         * next one.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFail = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Calls are one-way: the caller does not wait for the callback to run and reads no reply.
         */
        static class Proxy implements INumCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onSuccess(RecognitionNumber number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumCallback.DESCRIPTOR);
                    // The int marker tells the receiver whether a RecognitionNumber follows, so a
                    // null result can still be delivered through onSuccess.
                    if (number != null) {
                        _data.writeInt(1);
                        number.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null reply parcel together with FLAG_ONEWAY makes transact return without
                    // waiting. An exception thrown in the client's onSuccess never comes back to
                    // this caller.
                    this.mRemote.transact(Stub.TRANSACTION_onSuccess, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException.
                    _data.recycle();
                }
            }

            @Override
            public void onFail() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumCallback.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onFail, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR. A same-process caller's
            // asInterface then gets the stub itself rather than a Proxy.
            attachInterface(this, INumCallback.DESCRIPTOR);
        }

        public static INumCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(INumCallback.DESCRIPTOR);
            // Only a binder living in this process returns a local interface. A remote binder gets
            // null here and is wrapped in a Proxy.
            if (iin instanceof INumCallback) {
                return (INumCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // The framework's descriptor query carries no interface token, so it is
                    // answered before any check.
                    reply.writeString(INumCallback.DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                    // A caller that wrote a different token gets a SecurityException before
                    // anything is read.
                    data.enforceInterface(INumCallback.DESCRIPTOR);
                    // Mirrors the proxy's marker. A nonzero int means the fields follow, and 0
                    // delivers null to onSuccess.
                    onSuccess(data.readInt() != 0 ? RecognitionNumber.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_onFail:
                    data.enforceInterface(INumCallback.DESCRIPTOR);
                    onFail();
                    return true;
                default:
                    // Codes other than the two callbacks get Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onSuccess(RecognitionNumber number) throws RemoteException;

    void onFail() throws RemoteException;
}
