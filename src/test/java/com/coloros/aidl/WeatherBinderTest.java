/*
 * Checks that calls on the weather widget service interface and its phone-state listener interface
 * keep their arguments and results when marshalled across a binder. A stub handed straight to
 * asInterface comes back unchanged. A wrapping binder with no local interface makes asInterface
 * build a proxy, so each call is written to a Parcel, passed through transact into the stub's
 * onTransact and read back. The service stub records the event it receives and at once calls the
 * listener it was given, so that callback crosses a second proxy in the other direction.
 */
package com.coloros.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherBinderTest {

    /** A binder of another process: no local interface, every call goes through transact. */
    static IBinder remote(final Binder target) {
        // The anonymous Binder never calls attachInterface, so queryLocalInterface finds nothing
        // and asInterface must return a proxy; onTransact hands the raw parcels to
        // target.transact, which runs the target stub's own dispatch code.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    static class ServiceStub extends IExternalWeatherWidgetService.Stub {
        /**
         * Holds the last event value passed to listenPhoneState, so the test can see that the int
         * survived the parcel.
         */
        int event;
        /**
         * Switches getLocatedCity between a null reply and a CityInfo reply, so one test covers
         * both cases of a parcelable result.
         */
        boolean located;

        /**
         * down true gives id + 1 and false gives id - 1: (5, true) returns 6, which shows that
         * both the long and the boolean crossed intact.
         */
        @Override public long getAdjacentCityId(long id, boolean down) { return down ? id + 1 : id - 1; }
        @Override public int getAttentCityCount(boolean b) { return 0; }
        @Override public long getCityIdByAttentCityId(long id) { return 0; }
        @Override public String getCurrentAttentCityName(long id) { return "city" + id; }
        @Override public String getCurrentAttentCountryName(long id) { return null; }
        @Override public String getCurrentAttentProvinceName(long id) { return null; }
        @Override public long getCurrentCityId() { return 0; }
        @Override public long getFirstAttentCityId() { return 0; }
        @Override public CityInfo getLocatedCity() { return located ? new CityInfo(7, "Pune") : null; }
        @Override public long getLocationCityId() { return 0; }
        /**
         * The float time zone is rounded into the weather type id so the test can see that the
         * float arrived: Math.round(5.5f) is 6.
         */
        @Override public AttentWeatherInfo getOneAttentCityWeatherInfoList(long id, float tz) {
            return new AttentWeatherInfo(id, Math.round(tz));
        }
        @Override public float getTimeZoneOfAttendCity(long id) { return 0; }
        @Override public String getWeatherTypeById(int id) { return null; }
        @Override public boolean isLocationCity(long id) { return false; }
        @Override public boolean isTempShowAsCelsius() { return false; }
        /**
         * Calls back on whatever listener it was passed; in the test that is a proxy, so the
         * callback goes through another transact to the Listener stub before this method returns.
         */
        @Override public void listenPhoneState(IPhoneStateListener l, int e) throws RemoteException {
            event = e;
            l.onCellLocationChanged();
        }
        @Override public void registerLocationListener(IExternalWeatherLocationListener l) {}
        @Override public void unRegisterLocationListener() {}
        @Override public void updateWeatherinfo(boolean b) {}
    }

    static class Listener extends IPhoneStateListener.Stub {
        int calls;

        @Override
        public void onCellLocationChanged() {
            calls++;
        }
    }

    @Test
    public void weatherCallsAndPhoneStateCallbackCrossTheBinder() throws RemoteException {
        ServiceStub stub = new ServiceStub();
        // A stub given directly to asInterface is returned as is, because its own local interface
        // matches the descriptor; no parcels are involved.
        assertSame(stub, IExternalWeatherWidgetService.Stub.asInterface(stub));
        IExternalWeatherWidgetService service = IExternalWeatherWidgetService.Stub.asInterface(remote(stub));
        assertNotSame(stub, service);

        assertEquals("city42", service.getCurrentAttentCityName(42));
        assertEquals(6, service.getAdjacentCityId(5, true));
        AttentWeatherInfo info = service.getOneAttentCityWeatherInfoList(9, 5.5f);
        assertEquals(9, info.attentCityId);
        assertEquals(6, info.weatherTypeId);
        assertNull(service.getLocatedCity());
        // getLocatedCity reads located on every call, so flipping it changes the very next reply
        // without binding again.
        stub.located = true;
        assertEquals("Pune", service.getLocatedCity().cityName);

        Listener listener = new Listener();
        IPhoneStateListener listenerProxy = IPhoneStateListener.Stub.asInterface(remote(listener));
        service.listenPhoneState(listenerProxy, 16);
        assertEquals(16, stub.event);
        // The callback runs synchronously inside the listenPhoneState call chain, so exactly one
        // call is already counted when the service call returns.
        assertEquals(1, listener.calls);
    }
}
