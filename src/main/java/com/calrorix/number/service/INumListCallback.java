/*
 * Carries the results of one batch lookup back to the client as a single one-way binder call. The
 * client subclasses Stub and passes it to INumberService.queryBatch, and the service side rebuilds
 * it with asInterface. On that side, the Proxy sends either the whole list through onSuccess or a
 * bare onFailed. The receiving Stub.onTransact checks the interface token and then turns the typed
 * list back into RecognitionNumber objects.
 */
package com.calrorix.number.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calrorix.number.entrys.RecognitionNumber;

import java.util.List;

/**
 * One-way callback that a client passes to INumberService.queryBatch; it gets one call per batch.
 */
public interface INumListCallback extends IInterface {
    String DESCRIPTOR = "com.calrorix.number.service.INumListCallback";

    abstract class Stub extends Binder implements INumListCallback {
        /**
         * The codes are positional: onSuccess is the first call code and onFailed the next, and
         * sender and receiver must agree on them.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFailed = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Calls are one-way: the caller does not wait for the callback to run and reads no reply.
         */
        static class Proxy implements INumListCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onSuccess(List<RecognitionNumber> numbers) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumListCallback.DESCRIPTOR);
                    // writeTypedList writes the count and then a presence marker and the fields
                    // for each element. A null list is sent as count -1.
                    _data.writeTypedList(numbers);
                    // Being one-way, transact does not block on the client. A failure inside the
                    // client's onSuccess stays on the client side.
                    this.mRemote.transact(Stub.TRANSACTION_onSuccess, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled in finally, so it goes back to the pool even when
                    // transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onFailed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumListCallback.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onFailed, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface in the same process return this object
            // directly.
            attachInterface(this, INumListCallback.DESCRIPTOR);
        }

        public static INumListCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A remote binder yields null here and falls through to a new Proxy. A local one is
            // returned as it is.
            IInterface iin = obj.queryLocalInterface(INumListCallback.DESCRIPTOR);
            if (iin instanceof INumListCallback) {
                return (INumListCallback) iin;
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
                    // Answers the framework's descriptor query before any token check, since that
                    // query carries no token.
                    reply.writeString(INumListCallback.DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                    // A mismatched interface token raises SecurityException, and the list is never
                    // read.
                    data.enforceInterface(INumListCallback.DESCRIPTOR);
                    // A count of -1 delivers null to onSuccess, and null elements inside the list
                    // are delivered as null entries.
                    onSuccess(data.createTypedArrayList(RecognitionNumber.CREATOR));
                    return true;
                case TRANSACTION_onFailed:
                    data.enforceInterface(INumListCallback.DESCRIPTOR);
                    onFailed();
                    return true;
                default:
                    // Any other code is left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onSuccess(List<RecognitionNumber> numbers) throws RemoteException;

    void onFailed() throws RemoteException;
}
