/*
 * Stand-in for Epona's binder interface to another process's components (AIDL shape: Stub on the
 * answering side, Proxy on the calling side).
 */
package com.oplus.epona;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteTransfer extends IInterface {
    String DESCRIPTOR = "com.oplus.epona.IRemoteTransfer";

    Response call(Request request) throws RemoteException;

    void asyncCall(Request request, ITransferCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteTransfer {
        static final int TRANSACTION_call = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_asyncCall = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteTransfer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRemoteTransfer ? (IRemoteTransfer) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_call && code != TRANSACTION_asyncCall) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Request request = Request.CREATOR.createFromParcel(data);
            if (code == TRANSACTION_call) {
                Response response = call(request);
                reply.writeNoException();
                response.writeToParcel(reply, 0);
            } else {
                asyncCall(request, ITransferCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
            }
            return true;
        }
    }

    class Proxy implements IRemoteTransfer {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public Response call(Request request) throws RemoteException {
            Parcel reply = transact(Stub.TRANSACTION_call, request, null);
            try {
                return Response.CREATOR.createFromParcel(reply);
            } finally {
                reply.recycle();
            }
        }

        @Override
        public void asyncCall(Request request, ITransferCallback callback) throws RemoteException {
            transact(Stub.TRANSACTION_asyncCall, request, callback).recycle();
        }

        private Parcel transact(int code, Request request, ITransferCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Unlike AIDL-generated code, which writes an int marker before a parcelable
                // argument or result so that null can cross, this stub writes the request here
                // (and the response in Stub.onTransact) with no marker; a null request throws
                // instead of arriving as null, and both ends of this stub read the same layout.
                request.writeToParcel(data, 0);
                if (code == Stub.TRANSACTION_asyncCall) {
                    data.writeStrongBinder(callback.asBinder());
                }
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        }
    }
}
