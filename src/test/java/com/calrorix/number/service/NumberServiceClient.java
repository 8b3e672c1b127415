package com.calrorix.number.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import org.robolectric.Robolectric;

/**
 * Plays the calling app's side of the binding: finds the service that answers the
 * INumberService intent in the manifest, has Robolectric create and bind it, and talks to the
 * binder through INumberService's Proxy, so every call is a real transact.
 */
public final class NumberServiceClient {

    private NumberServiceClient() {
    }

    public static INumberService bind(Context context) throws ClassNotFoundException {
        Intent intent = new Intent(INumberService.DESCRIPTOR).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        Class<? extends Service> service = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        return new INumberService.Stub.Proxy(binder);
    }
}
