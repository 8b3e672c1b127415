/*
 * Carries every NumberService call across processes. A Proxy packs the arguments into a Parcel on
 * the client, and Stub.onTransact unpacks them on the service side and calls the abstract method
 * that a service subclass implements. Each request starts with the interface token, which the Stub
 * checks before reading arguments. Each reply starts with an exception header that the Proxy reads
 * before any result. Callback objects travel as strong binders and are rebuilt with
 * INumCallback.Stub.asInterface or INumListCallback.Stub.asInterface, which is how a call can
 * return before all of its results are delivered. String and typed lists are sent as a count
 * followed by elements, with -1 for a null list.
 */
package com.calrorix.number.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.calrorix.number.entrys.RecognitionNumber;
import com.calrorix.number.entrys.RequestData;

import java.util.List;

/**
 * Binder contract of NumberService, as the AIDL compiler would write it. Calls go through Proxy on
 * the caller's side and are dispatched by Stub.onTransact; each method's code is
 * FIRST_CALL_TRANSACTION plus its position below, and both sides write and read the arguments in
 * the same order. A nullable parcelable travels as int 1 and its fields, or int 0 for null.
 */
public interface INumberService extends IInterface {
    String DESCRIPTOR = "com.calrorix.number.service.INumberService";

    abstract class Stub extends Binder implements INumberService {
        /**
         * The codes are numbered by position, from 0 to 19 past FIRST_CALL_TRANSACTION. A client
         * and a service numbered differently would dispatch to the wrong method. For example, a
         * client that sends +4 meaning queryBatch reaches markNumber on a peer that counts it as
         * +5.
         */
        static final int TRANSACTION_queryShutdown = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_oppoGetMenu = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_queryNumberInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_queryNumberInfoAsync = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_queryBatch = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_markNumber = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_correctMark = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_correctName = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_queryNumInfoEvenExpired = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getNumberLocation = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getIconData = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getAllMarkClassifies = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_clearCache = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getFormatUrl = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_checkUrls = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getNumberSupplierInfo = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_markNumberByItype = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_isServiceNumber = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_queryNumInfoAsyncWithExtraParam = IBinder.FIRST_CALL_TRANSACTION + 18;
        /**
         * This is the highest code, and onTransact uses it as the upper bound of its range. A
         * method numbered after it would be sent to Binder's default handling unless that bound
         * moves too.
         */
        static final int TRANSACTION_markSpamNumber = IBinder.FIRST_CALL_TRANSACTION + 19;

        /**
         * Client side of a remote NumberService binder; every call waits for the reply and rethrows
         * an exception that the service reported.
         */
        static class Proxy implements INumberService {
            /**
             * The service's binder, through which every method below calls transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void queryShutdown(RequestData requestData) throws RemoteException {
                // The data and reply parcels come from the shared pool. Each method recycles both
                // in finally, reply first, whether transact succeeds or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because onTransact checks it before reading anything
                    // else.
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    // writeTypedObject writes a presence int before the fields, so a null request
                    // is sent as 0 and the service receives null.
                    _data.writeTypedObject(requestData, 0);
                    // Flag 0 makes the call synchronous: this thread blocks until the service's
                    // onTransact has filled the reply.
                    this.mRemote.transact(Stub.TRANSACTION_queryShutdown, _data, _reply, 0);
                    // Reads the header written by writeNoException. If the service side sent an
                    // exception instead, it is thrown here and nothing further is read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void oppoGetMenu(RequestData requestData, INumCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeTypedObject(requestData, 0);
                    // A null callback is sent as a null binder, and on the service side
                    // INumCallback.Stub.asInterface turns that back into null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_oppoGetMenu, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RecognitionNumber queryNumberInfo(RequestData request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeTypedObject(request, 0);
                    this.mRemote.transact(Stub.TRANSACTION_queryNumberInfo, _data, _reply, 0);
                    _reply.readException();
                    // The result follows the exception header, so it can only be read after
                    // readException. A 0 marker gives null.
                    return _reply.readTypedObject(RecognitionNumber.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RecognitionNumber queryNumberInfoAsync(RequestData request, INumCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeTypedObject(request, 0);
                    // The callback binder goes after the request, and the reply still carries a
                    // typed result, read the same way as queryNumberInfo's.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_queryNumberInfoAsync, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readTypedObject(RecognitionNumber.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryBatch(List<RequestData> requests, INumListCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    // Each request is written with its presence marker after the list count. A
                    // null list is sent as -1 and reaches the service as null.
                    _data.writeTypedList(requests);
                    // The callback is the only channel back for batch results, since this method's
                    // reply holds nothing but the exception header.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_queryBatch, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void markNumber(String number, String classify, int kind, int flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    // The two strings are written first and then kind and flag, in the same order
                    // that onTransact's markNumber case reads them.
                    _data.writeString(number);
                    _data.writeString(classify);
                    _data.writeInt(kind);
                    _data.writeInt(flag);
                    this.mRemote.transact(Stub.TRANSACTION_markNumber, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void correctMark(String number, String oldMark, String newMark, String contactInfo, int supplier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    // The wire order is number, old mark, new mark, contact info, supplier. All
                    // four leading values are strings, so a swapped write would not fail; it would
                    // just hand the service the wrong values.
                    _data.writeString(number);
                    _data.writeString(oldMark);
                    _data.writeString(newMark);
                    _data.writeString(contactInfo);
                    _data.writeInt(supplier);
                    this.mRemote.transact(Stub.TRANSACTION_correctMark, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void correctName(String number, String newName, String oldName, String remark, String contactInfo, int supplier) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeString(number);
                    // The new name is written before the old name. Both are strings, so if the
                    // reading order differed, the names would be exchanged without any error.
                    _data.writeString(newName);
                    _data.writeString(oldName);
                    _data.writeString(remark);
                    _data.writeString(contactInfo);
                    _data.writeInt(supplier);
                    this.mRemote.transact(Stub.TRANSACTION_correctName, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RecognitionNumber queryNumInfoEvenExpired(RequestData request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeTypedObject(request, 0);
                    this.mRemote.transact(Stub.TRANSACTION_queryNumInfoEvenExpired, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readTypedObject(RecognitionNumber.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getNumberLocation(String number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeString(number);
                    this.mRemote.transact(Stub.TRANSACTION_getNumberLocation, _data, _reply, 0);
                    _reply.readException();
                    // A null string from the service arrives as null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getIconData(String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeString(filePath);
                    this.mRemote.transact(Stub.TRANSACTION_getIconData, _data, _reply, 0);
                    _reply.readException();
                    // createByteArray gives null when the service wrote a null array, and
                    // otherwise a new array of the length that was sent.
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getAllMarkClassifies() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getAllMarkClassifies, _data, _reply, 0);
                    _reply.readException();
                    // A null list from the service comes back as null, and an empty one as an
                    // empty ArrayList.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearCache() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_clearCache, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getFormatUrl(String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeString(filePath);
                    this.mRemote.transact(Stub.TRANSACTION_getFormatUrl, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> checkUrls(List<String> urls, long timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeStringList(urls);
                    // The long goes after the list, matching the read order in onTransact's
                    // checkUrls case.
                    _data.writeLong(timeout);
                    this.mRemote.transact(Stub.TRANSACTION_checkUrls, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getNumberSupplierInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getNumberSupplierInfo, _data, _reply, 0);
                    _reply.readException();
                    // The Bundle is rebuilt with its own CREATOR after the presence marker, and is
                    // null when the service returned null.
                    return _reply.readTypedObject(Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void markNumberByItype(String number, String info, int countryCode, int provider, int scamType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeString(number);
                    _data.writeString(info);
                    // After the two strings come three ints in the order country code, provider,
                    // scam type. Swapping any two would pass the values to the wrong parameters,
                    // again without error.
                    _data.writeInt(countryCode);
                    _data.writeInt(provider);
                    _data.writeInt(scamType);
                    this.mRemote.transact(Stub.TRANSACTION_markNumberByItype, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isServiceNumber(String number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeString(number);
                    this.mRemote.transact(Stub.TRANSACTION_isServiceNumber, _data, _reply, 0);
                    _reply.readException();
                    // The boolean is carried as an int, so any nonzero value reads as true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RecognitionNumber queryNumInfoAsyncWithExtraParam(RequestData request, Bundle bundle, INumCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeTypedObject(request, 0);
                    // The bundle sits between the request and the callback with its own presence
                    // marker, so a null bundle is allowed.
                    _data.writeTypedObject(bundle, 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_queryNumInfoAsyncWithExtraParam, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readTypedObject(RecognitionNumber.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void markSpamNumber(String spamNumber, List<String> urls) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INumberService.DESCRIPTOR);
                    _data.writeString(spamNumber);
                    // A null url list is sent as -1, and createStringArrayList on the service side
                    // rebuilds it as null.
                    _data.writeStringList(urls);
                    this.mRemote.transact(Stub.TRANSACTION_markSpamNumber, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this stub for callers in
            // the same process.
            attachInterface(this, INumberService.DESCRIPTOR);
        }

        /**
         * Null binder gives null; a binder of this process is returned as it is, any other is
         * wrapped in a Proxy.
         */
        public static INumberService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // For a stub in this process, the caller gets the object itself, and its methods then
            // run directly on the caller's thread without any Parcel.
            IInterface iin = obj.queryLocalInterface(INumberService.DESCRIPTOR);
            if (iin instanceof INumberService) {
                return (INumberService) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query carries no interface token, so it is answered
            // before the token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(INumberService.DESCRIPTOR);
                return true;
            }
            // Codes outside FIRST_CALL_TRANSACTION through TRANSACTION_markSpamNumber go to
            // Binder's default handling, which covers framework codes such as DUMP_TRANSACTION.
            // FIRST_CALL_TRANSACTION + 20, for example, lands here and no service method runs.
            if (code < IBinder.FIRST_CALL_TRANSACTION || code > TRANSACTION_markSpamNumber) {
                return super.onTransact(code, data, reply, flags);
            }
            // One token check covers every case below. A caller that wrote another descriptor gets
            // a SecurityException before any argument is read.
            data.enforceInterface(INumberService.DESCRIPTOR);
            switch (code) {
                case TRANSACTION_queryShutdown: {
                    // Each case reads in exactly the order its Proxy method writes. One read too
                    // many or too few would shift every later value.
                    RequestData _requestData = data.readTypedObject(RequestData.CREATOR);
                    queryShutdown(_requestData);
                    // writeNoException has to come before any result, because the proxy reads the
                    // exception header first.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_oppoGetMenu: {
                    RequestData _requestData = data.readTypedObject(RequestData.CREATOR);
                    // A callback from the same process comes back as the client's own stub. A
                    // remote one is wrapped in a Proxy whose calls are one-way.
                    INumCallback _callback = INumCallback.Stub.asInterface(data.readStrongBinder());
                    oppoGetMenu(_requestData, _callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryNumberInfo: {
                    RequestData _request = data.readTypedObject(RequestData.CREATOR);
                    RecognitionNumber _result = queryNumberInfo(_request);
                    reply.writeNoException();
                    // This flag marks the value as a return value. RecognitionNumber passes its
                    // flags on to the marker data's writeToParcel.
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_queryNumberInfoAsync: {
                    RequestData _request = data.readTypedObject(RequestData.CREATOR);
                    INumCallback _callback = INumCallback.Stub.asInterface(data.readStrongBinder());
                    // If the implementation throws, writeNoException and the result are skipped,
                    // and the binder runtime writes a supported exception into the reply for the
                    // proxy's readException to raise.
                    RecognitionNumber _result = queryNumberInfoAsync(_request, _callback);
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_queryBatch: {
                    // A count of -1 yields a null list, so the implementation can receive null
                    // requests.
                    List<RequestData> _requests = data.createTypedArrayList(RequestData.CREATOR);
                    INumListCallback _callback = INumListCallback.Stub.asInterface(data.readStrongBinder());
                    queryBatch(_requests, _callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_markNumber: {
                    // The strings are read before the ints, as the proxy wrote them.
                    String _number = data.readString();
                    String _classify = data.readString();
                    int _kind = data.readInt();
                    int _flag = data.readInt();
                    markNumber(_number, _classify, _kind, _flag);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_correctMark: {
                    String _number = data.readString();
                    String _oldMark = data.readString();
                    String _newMark = data.readString();
                    String _contactInfo = data.readString();
                    int _supplier = data.readInt();
                    correctMark(_number, _oldMark, _newMark, _contactInfo, _supplier);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_correctName: {
                    String _number = data.readString();
                    // The new name is read before the old name, matching the proxy's order.
                    String _newName = data.readString();
                    String _oldName = data.readString();
                    String _remark = data.readString();
                    String _contactInfo = data.readString();
                    int _supplier = data.readInt();
                    correctName(_number, _newName, _oldName, _remark, _contactInfo, _supplier);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryNumInfoEvenExpired: {
                    RequestData _request = data.readTypedObject(RequestData.CREATOR);
                    RecognitionNumber _result = queryNumInfoEvenExpired(_request);
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getNumberLocation: {
                    String _number = data.readString();
                    // The returned string goes out after the success header, and null is allowed.
                    String _result = getNumberLocation(_number);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getIconData: {
                    String _filePath = data.readString();
                    byte[] _result = getIconData(_filePath);
                    reply.writeNoException();
                    // A null array is written as length -1, and the proxy's createByteArray turns
                    // it back into null.
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getAllMarkClassifies: {
                    List<String> _result = getAllMarkClassifies();
                    reply.writeNoException();
                    // A null list is written as -1 and comes back to the client as null.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_clearCache: {
                    clearCache();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFormatUrl: {
                    String _filePath = data.readString();
                    String _result = getFormatUrl(_filePath);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_checkUrls: {
                    List<String> _urls = data.createStringArrayList();
                    // The long is read after the list, because the proxy writes the list first.
                    long _timeout = data.readLong();
                    List<String> _result = checkUrls(_urls, _timeout);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getNumberSupplierInfo: {
                    Bundle _result = getNumberSupplierInfo();
                    reply.writeNoException();
                    // The presence marker lets a null Bundle go back to the client as null.
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_markNumberByItype: {
                    String _number = data.readString();
                    String _info = data.readString();
                    int _countryCode = data.readInt();
                    int _provider = data.readInt();
                    int _scamType = data.readInt();
                    markNumberByItype(_number, _info, _countryCode, _provider, _scamType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isServiceNumber: {
                    String _number = data.readString();
                    boolean _result = isServiceNumber(_number);
                    reply.writeNoException();
                    // The boolean goes out as int 1 or 0, and the proxy reads it as
                    // nonzero-means-true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_queryNumInfoAsyncWithExtraParam: {
                    RequestData _request = data.readTypedObject(RequestData.CREATOR);
                    // The bundle is read between the request and the callback binder, the same
                    // order the proxy writes them.
                    Bundle _bundle = data.readTypedObject(Bundle.CREATOR);
                    INumCallback _callback = INumCallback.Stub.asInterface(data.readStrongBinder());
                    RecognitionNumber _result = queryNumInfoAsyncWithExtraParam(_request, _bundle, _callback);
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_markSpamNumber: {
                    String _spamNumber = data.readString();
                    // The spam number comes before the url list, as in the proxy's markSpamNumber.
                    List<String> _urls = data.createStringArrayList();
                    markSpamNumber(_spamNumber, _urls);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * A service subclass of Stub implements these methods, and onTransact calls them on the thread
     * that handles the incoming transaction. A remote caller blocks in its Proxy until the method
     * returns.
     */
    void queryShutdown(RequestData requestData) throws RemoteException;

    /**
     * The reply holds no result, so anything this call produces can only reach the client through
     * the INumCallback it receives.
     */
    void oppoGetMenu(RequestData requestData, INumCallback callback) throws RemoteException;

    /**
     * Synchronous lookup: the client thread waits until the RecognitionNumber, or null, is written
     * to the reply.
     */
    RecognitionNumber queryNumberInfo(RequestData request) throws RemoteException;

    RecognitionNumber queryNumberInfoAsync(RequestData request, INumCallback callback) throws RemoteException;

    /**
     * Returns nothing in the reply, so batch results reach the client only through the
     * INumListCallback binder.
     */
    void queryBatch(List<RequestData> requests, INumListCallback callback) throws RemoteException;

    void markNumber(String number, String classify, int kind, int flag) throws RemoteException;

    void correctMark(String number, String oldMark, String newMark, String contactInfo, int supplier) throws RemoteException;

    void correctName(String number, String newName, String oldName, String remark, String contactInfo, int supplier) throws RemoteException;

    RecognitionNumber queryNumInfoEvenExpired(RequestData request) throws RemoteException;

    String getNumberLocation(String number) throws RemoteException;

    /**
     * The array may be null, and the wire format carries null through to the client.
     */
    byte[] getIconData(String filePath) throws RemoteException;

    List<String> getAllMarkClassifies() throws RemoteException;

    void clearCache() throws RemoteException;

    String getFormatUrl(String filePath) throws RemoteException;

    List<String> checkUrls(List<String> urls, long timeout) throws RemoteException;

    Bundle getNumberSupplierInfo() throws RemoteException;

    void markNumberByItype(String number, String info, int countryCode, int provider, int scamType) throws RemoteException;

    /**
     * Only true or false reaches the client, sent over the wire as int 1 or 0.
     */
    boolean isServiceNumber(String number) throws RemoteException;

    /**
     * The reply carries a typed result like queryNumberInfo's, while the Bundle and callback
     * travel alongside the request, and both may be null.
     */
    RecognitionNumber queryNumInfoAsyncWithExtraParam(RequestData request, Bundle bundle, INumCallback callback) throws RemoteException;

    void markSpamNumber(String spamNumber, List<String> urls) throws RemoteException;
}
