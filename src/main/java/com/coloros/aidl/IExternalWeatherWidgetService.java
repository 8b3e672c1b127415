/*
 * Defines a Binder IPC contract through which a client asks a service about cities by numeric id,
 * reads their names, time zone and weather, checks the temperature unit, and registers two kinds
 * of callback listener. A client turns an IBinder into this interface through Stub.asInterface. It
 * gets back either the same-process Stub itself or a Proxy that packs each call's arguments into a
 * Parcel, sends them under a fixed transaction code, and unpacks the reply. In the serving process
 * a Stub subclass receives that code in onTransact, reads the arguments in the same order, runs
 * its own implementation and writes the result back. _Parcel frames nullable parcelable values for
 * both directions, and Default answers every call with an inert value.
 */
package com.coloros.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Callers hold this type whether the implementation is local or a Proxy, so every method declares
 * RemoteException even though a same-process call never crosses Binder.
 */
public interface IExternalWeatherWidgetService extends IInterface {
    /**
     * Every request starts with this token, and enforceInterface checks it on receipt. It is also
     * the key that attachInterface registers, so queryLocalInterface finds a local Stub only under
     * this exact string.
     */
    String DESCRIPTOR = "com.coloros.aidl.IExternalWeatherWidgetService";

    /**
     * Server base class: a subclass implements the interface methods. Remote calls arrive through
     * onTransact on a Binder thread, while callers in the same process reach the subclass methods
     * directly on their own thread.
     */
    abstract class Stub extends Binder implements IExternalWeatherWidgetService {
        /**
         * Proxy and onTransact share these wire codes, and both ends must agree on every number.
         * All of them fall between FIRST_CALL_TRANSACTION and LAST_CALL_TRANSACTION, so the token
         * check applies to every one. Renumbering a code changes which method an existing caller's
         * request is dispatched to.
         */
        static final int TRANSACTION_getAdjacentCityId = 11;
        static final int TRANSACTION_getAttentCityCount = 2;
        static final int TRANSACTION_getCityIdByAttentCityId = 9;
        static final int TRANSACTION_getCurrentAttentCityName = 3;
        static final int TRANSACTION_getCurrentAttentCountryName = 5;
        static final int TRANSACTION_getCurrentAttentProvinceName = 4;
        static final int TRANSACTION_getCurrentCityId = 8;
        static final int TRANSACTION_getFirstAttentCityId = 15;
        static final int TRANSACTION_getLocatedCity = 19;
        static final int TRANSACTION_getLocationCityId = 16;
        static final int TRANSACTION_getOneAttentCityWeatherInfoList = 10;
        static final int TRANSACTION_getTimeZoneOfAttendCity = 1;
        static final int TRANSACTION_getWeatherTypeById = 7;
        static final int TRANSACTION_isLocationCity = 6;
        static final int TRANSACTION_isTempShowAsCelsius = 18;
        static final int TRANSACTION_listenPhoneState = 17;
        static final int TRANSACTION_registerLocationListener = 13;
        static final int TRANSACTION_unRegisterLocationListener = 14;
        static final int TRANSACTION_updateWeatherinfo = 12;

        private static class Proxy implements IExternalWeatherWidgetService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote handle, so the proxy itself can be written into another parcel
             * and forwarded.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Both parcels come from Parcel's shared pool, and the finally block recycles them
             * even when transact or readException throws. Every method below follows the same
             * obtain, write, transact, read, recycle sequence.
             */
            @Override
            public long getAdjacentCityId(long currentCityId, boolean isDown) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because the receiver's enforceInterface reads it before
                    // any argument.
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    _data.writeLong(currentCityId);
                    // Booleans travel as an int, 1 for true and 0 for false, and the receiver
                    // treats any nonzero value as true.
                    _data.writeInt(isDown ? 1 : 0);
                    // Flag 0 makes this a two-way call: the calling thread waits for the reply. A
                    // remote process that has died surfaces here as a RemoteException.
                    this.mRemote.transact(Stub.TRANSACTION_getAdjacentCityId, _data, _reply, 0);
                    // Rethrows an exception that the server recorded in place of writeNoException.
                    // It must run before the result is read, because that status header comes
                    // first in the reply.
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAttentCityCount(boolean hasLocationInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    _data.writeInt(hasLocationInfo ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_getAttentCityCount, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getCityIdByAttentCityId(long attentCityId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    _data.writeLong(attentCityId);
                    this.mRemote.transact(Stub.TRANSACTION_getCityIdByAttentCityId, _data, _reply, 0);
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getCurrentCityId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    // The request carries only the token; onTransact reads no arguments for this
                    // code.
                    this.mRemote.transact(Stub.TRANSACTION_getCurrentCityId, _data, _reply, 0);
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentAttentCityName(long cityId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    _data.writeLong(cityId);
                    this.mRemote.transact(Stub.TRANSACTION_getCurrentAttentCityName, _data, _reply, 0);
                    _reply.readException();
                    // If the server wrote a null string, readString gives null here, so the result
                    // can be null.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentAttentProvinceName(long cityId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    _data.writeLong(cityId);
                    this.mRemote.transact(Stub.TRANSACTION_getCurrentAttentProvinceName, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentAttentCountryName(long cityId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    _data.writeLong(cityId);
                    this.mRemote.transact(Stub.TRANSACTION_getCurrentAttentCountryName, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Answered locally without a transaction; a remote peer gives the same string through
             * INTERFACE_TRANSACTION.
             */
            public String getInterfaceDescriptor() {
                return IExternalWeatherWidgetService.DESCRIPTOR;
            }

            @Override
            public boolean isLocationCity(long cityId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    _data.writeLong(cityId);
                    this.mRemote.transact(Stub.TRANSACTION_isLocationCity, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    // Any nonzero int reads as true, matching the 1 or 0 that onTransact writes.
                    return _result != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getWeatherTypeById(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    _data.writeInt(id);
                    this.mRemote.transact(Stub.TRANSACTION_getWeatherTypeById, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public float getTimeZoneOfAttendCity(long attentCityId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    _data.writeLong(attentCityId);
                    this.mRemote.transact(Stub.TRANSACTION_getTimeZoneOfAttendCity, _data, _reply, 0);
                    _reply.readException();
                    float _result = _reply.readFloat();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public AttentWeatherInfo getOneAttentCityWeatherInfoList(long attentCityId, float timezone) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    _data.writeLong(attentCityId);
                    // The float goes after the id. onTransact reads the long first and then the
                    // float, so swapping the order on either side would misread the bytes.
                    _data.writeFloat(timezone);
                    this.mRemote.transact(Stub.TRANSACTION_getOneAttentCityWeatherInfoList, _data, _reply, 0);
                    _reply.readException();
                    // The reply holds the presence int ahead of the object. A 0 gives null, so
                    // callers must handle a null result.
                    AttentWeatherInfo _result = (AttentWeatherInfo) _Parcel.readTypedValue(_reply, AttentWeatherInfo.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateWeatherinfo(boolean isCurrentCityChange) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    _data.writeInt(isCurrentCityChange ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_updateWeatherinfo, _data, _reply, 0);
                    // No result follows the status, but readException still runs so that failures
                    // on the server side reach the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getFirstAttentCityId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getFirstAttentCityId, _data, _reply, 0);
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerLocationListener(IExternalWeatherLocationListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    // Sends listener.asBinder() rather than a copy, and a null listener travels as
                    // a null binder. The server receives a handle through which its calls reach
                    // the listener's own process.
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(Stub.TRANSACTION_registerLocationListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unRegisterLocationListener() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    // Only the token is sent; the request itself names no listener.
                    this.mRemote.transact(Stub.TRANSACTION_unRegisterLocationListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getLocationCityId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getLocationCityId, _data, _reply, 0);
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void listenPhoneState(IPhoneStateListener listener, int event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    // Binder first, then the event int, which is the order in which onTransact's
                    // listenPhoneState case reads them.
                    _data.writeStrongInterface(listener);
                    _data.writeInt(event);
                    this.mRemote.transact(Stub.TRANSACTION_listenPhoneState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isTempShowAsCelsius() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isTempShowAsCelsius, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public CityInfo getLocatedCity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IExternalWeatherWidgetService.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getLocatedCity, _data, _reply, 0);
                    _reply.readException();
                    // Uses the same presence-int framing as the weather info reply, so null is a
                    // possible result.
                    CityInfo _result = (CityInfo) _Parcel.readTypedValue(_reply, CityInfo.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR, so that asInterface in the same process returns
         * it directly instead of wrapping it in a Proxy.
         */
        public Stub() {
            attachInterface(this, IExternalWeatherWidgetService.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A Stub in this process is returned as itself, so calls skip
         * parceling entirely. Any other binder is wrapped in a new Proxy, and the instanceof check
         * keeps out a local object that was registered under this descriptor but does not
         * implement the interface.
         */
        public static IExternalWeatherWidgetService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IExternalWeatherWidgetService.DESCRIPTOR);
            if (iin == null || !(iin instanceof IExternalWeatherWidgetService)) {
                return new Proxy(obj);
            }
            return (IExternalWeatherWidgetService) iin;
        }

        /**
         * The Stub is its own binder, so writing it into a parcel sends a handle that routes calls
         * back to this object.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on code. Each case reads arguments in the order the Proxy wrote them, calls
         * the subclass method, and then writes the no-exception status followed by any result. An
         * exception from the implementation leaves this method before writeNoException, and
         * Binder's own handling then decides what the caller sees.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // _result holds decoded boolean arguments as well as boolean results, and _result2
            // holds the long results that several cases share.
            boolean _result;
            long _arg0;
            long _result2;
            // Only call-range codes carry the token. System codes such as INTERFACE_TRANSACTION
            // arrive without one and would fail the check. enforceInterface throws
            // SecurityException when the token does not match.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IExternalWeatherWidgetService.DESCRIPTOR);
            }
            switch (code) {
                // Lets a peer ask for the descriptor; the reply is the bare string with no status
                // header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(IExternalWeatherWidgetService.DESCRIPTOR);
                    return true;
                case TRANSACTION_getTimeZoneOfAttendCity:
                    float _result3 = getTimeZoneOfAttendCity(data.readLong());
                    reply.writeNoException();
                    reply.writeFloat(_result3);
                    return true;
                case TRANSACTION_getAttentCityCount:
                    // Decodes the 1 or 0 int that the Proxy wrote.
                    _result = data.readInt() != 0;
                    int _result4 = getAttentCityCount(_result);
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                case TRANSACTION_getCurrentAttentCityName:
                    String _result5 = getCurrentAttentCityName(data.readLong());
                    reply.writeNoException();
                    reply.writeString(_result5);
                    return true;
                case TRANSACTION_getCurrentAttentProvinceName:
                    String _result6 = getCurrentAttentProvinceName(data.readLong());
                    reply.writeNoException();
                    reply.writeString(_result6);
                    return true;
                case TRANSACTION_getCurrentAttentCountryName:
                    String _result7 = getCurrentAttentCountryName(data.readLong());
                    reply.writeNoException();
                    reply.writeString(_result7);
                    return true;
                case TRANSACTION_isLocationCity:
                    _result = isLocationCity(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_getWeatherTypeById:
                    String _result8 = getWeatherTypeById(data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result8);
                    return true;
                case TRANSACTION_getCurrentCityId:
                    long _result9 = getCurrentCityId();
                    reply.writeNoException();
                    reply.writeLong(_result9);
                    return true;
                case TRANSACTION_getCityIdByAttentCityId:
                    long _result10 = getCityIdByAttentCityId(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(_result10);
                    return true;
                case TRANSACTION_getOneAttentCityWeatherInfoList:
                    // Reads in write order, the long id and then the float.
                    _arg0 = data.readLong();
                    float _arg1 = data.readFloat();
                    AttentWeatherInfo _result11 = getOneAttentCityWeatherInfoList(_arg0, _arg1);
                    reply.writeNoException();
                    // The return-value flag lets the object's writeToParcel release anything it no
                    // longer needs once it has been sent. A null result is sent as the 0 marker
                    // alone.
                    _Parcel.writeTypedValue(reply, _result11, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getAdjacentCityId:
                    // Reads the id first and then the direction int, in the order
                    // getAdjacentCityId's proxy wrote them.
                    long _arg02 = data.readLong();
                    _result = data.readInt() != 0;
                    _result2 = getAdjacentCityId(_arg02, _result);
                    reply.writeNoException();
                    reply.writeLong(_result2);
                    return true;
                case TRANSACTION_updateWeatherinfo:
                    _result = data.readInt() != 0;
                    // Nothing follows the status for this void call.
                    updateWeatherinfo(_result);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerLocationListener:
                    // A null binder becomes a null listener. A binder from this same process
                    // resolves to the listener object itself; any other becomes a Proxy whose
                    // calls cross back to the caller's process.
                    registerLocationListener(IExternalWeatherLocationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterLocationListener:
                    unRegisterLocationListener();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getFirstAttentCityId:
                    _result2 = getFirstAttentCityId();
                    reply.writeNoException();
                    reply.writeLong(_result2);
                    return true;
                case TRANSACTION_getLocationCityId:
                    _result2 = getLocationCityId();
                    reply.writeNoException();
                    reply.writeLong(_result2);
                    return true;
                case TRANSACTION_listenPhoneState:
                    // Java evaluates arguments left to right, so the binder is read before the
                    // event int, matching the Proxy's write order.
                    listenPhoneState(IPhoneStateListener.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isTempShowAsCelsius:
                    _result = isTempShowAsCelsius();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_getLocatedCity:
                    CityInfo _result12 = getLocatedCity();
                    reply.writeNoException();
                    _Parcel.writeTypedValue(reply, _result12, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                // Codes not listed here go to Binder, which handles the system codes it knows and
                // returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    // Nullable parcelables are preceded by an int marker: 1 if present, 0 if null.
    class _Parcel {
        /**
         * The Proxy read paths and onTransact's write paths both go through these two entry
         * points, so the two directions share one framing.
         */
        static Object readTypedValue(Parcel parcel, Parcelable.Creator creator) {
            return readTypedObject(parcel, creator);
        }

        static void writeTypedValue(Parcel parcel, Parcelable parcelable, int flags) {
            writeTypedObject(parcel, parcelable, flags);
        }

        /**
         * The presence int is read first. Any nonzero value, not only 1, lets the creator consume
         * the object's fields that follow it.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * A null writes only the marker, so the reader must not call the creator afterwards. Flags
         * reach the object's writeToParcel unchanged.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    /**
     * Inert implementation: every query returns 0, 0.0, false or null, and every action does
     * nothing. asBinder is null, so it cannot serve as a binder for other processes. Subclassing
     * it lets an implementation override only the methods it needs.
     */
    class Default implements IExternalWeatherWidgetService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public long getAdjacentCityId(long currentCityId, boolean isDown) throws RemoteException {
            return 0L;
        }

        @Override
        public int getAttentCityCount(boolean hasLocationInfo) throws RemoteException {
            return 0;
        }

        @Override
        public long getCityIdByAttentCityId(long attentCityId) throws RemoteException {
            return 0L;
        }

        @Override
        public String getCurrentAttentCityName(long cityId) throws RemoteException {
            return null;
        }

        @Override
        public String getCurrentAttentCountryName(long cityId) throws RemoteException {
            return null;
        }

        @Override
        public String getCurrentAttentProvinceName(long cityId) throws RemoteException {
            return null;
        }

        @Override
        public long getCurrentCityId() throws RemoteException {
            return 0L;
        }

        @Override
        public long getFirstAttentCityId() throws RemoteException {
            return 0L;
        }

        @Override
        public CityInfo getLocatedCity() throws RemoteException {
            return null;
        }

        @Override
        public long getLocationCityId() throws RemoteException {
            return 0L;
        }

        @Override
        public AttentWeatherInfo getOneAttentCityWeatherInfoList(long attentCityId, float timezone) throws RemoteException {
            return null;
        }

        @Override
        public float getTimeZoneOfAttendCity(long attentCityId) throws RemoteException {
            return 0.0F;
        }

        @Override
        public String getWeatherTypeById(int id) throws RemoteException {
            return null;
        }

        @Override
        public boolean isLocationCity(long cityId) throws RemoteException {
            return false;
        }

        @Override
        public boolean isTempShowAsCelsius() throws RemoteException {
            return false;
        }

        /**
         * These three methods ignore their arguments, so no listener is kept or ever called back.
         */
        @Override
        public void listenPhoneState(IPhoneStateListener listener, int event) throws RemoteException {}

        @Override
        public void registerLocationListener(IExternalWeatherLocationListener listener) throws RemoteException {}

        @Override
        public void unRegisterLocationListener() throws RemoteException {}

        @Override
        public void updateWeatherinfo(boolean isCurrentCityChange) throws RemoteException {}
    }

    /**
     * Through a Proxy, any method below may throw RemoteException for a dead remote or for an
     * exception the server reports. A local Stub throws only what its implementation throws.
     */
    public long getAdjacentCityId(long currentCityId, boolean isDown) throws RemoteException;

    public int getAttentCityCount(boolean hasLocationInfo) throws RemoteException;

    public long getCityIdByAttentCityId(long attentCityId) throws RemoteException;

    public String getCurrentAttentCityName(long cityId) throws RemoteException;

    public String getCurrentAttentCountryName(long cityId) throws RemoteException;

    public String getCurrentAttentProvinceName(long cityId) throws RemoteException;

    public long getCurrentCityId() throws RemoteException;

    public long getFirstAttentCityId() throws RemoteException;

    public CityInfo getLocatedCity() throws RemoteException;

    public long getLocationCityId() throws RemoteException;

    public AttentWeatherInfo getOneAttentCityWeatherInfoList(long attentCityId, float timezone) throws RemoteException;

    public float getTimeZoneOfAttendCity(long attentCityId) throws RemoteException;

    public String getWeatherTypeById(int id) throws RemoteException;

    public boolean isLocationCity(long cityId) throws RemoteException;

    public boolean isTempShowAsCelsius() throws RemoteException;

    public void listenPhoneState(IPhoneStateListener listener, int event) throws RemoteException;

    public void registerLocationListener(IExternalWeatherLocationListener listener) throws RemoteException;

    public void unRegisterLocationListener() throws RemoteException;

    public void updateWeatherinfo(boolean isCurrentCityChange) throws RemoteException;
}
