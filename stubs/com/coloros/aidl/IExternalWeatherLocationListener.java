// Stand-in for the weather app's location listener binder interface, passed to
// IExternalWeatherWidgetService.registerLocationListener. No callback of it is called here.
package com.coloros.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IExternalWeatherLocationListener extends IInterface {
    String DESCRIPTOR = "com.coloros.aidl.IExternalWeatherLocationListener";

    abstract class Stub extends Binder implements IExternalWeatherLocationListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null gives null; a local listener is returned as is, a remote one is wrapped. */
        public static IExternalWeatherLocationListener asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IExternalWeatherLocationListener) {
                return (IExternalWeatherLocationListener) iin;
            }
            return new IExternalWeatherLocationListener() {
                @Override
                public IBinder asBinder() {
                    return obj;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
