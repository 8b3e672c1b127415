/*
 * Stand-in for Epona's router: component handlers of this process and remote binders by
 * component name. The device's secure engine is registered from the start.
 */
package com.oplus.epona;

import android.os.IBinder;

import com.oplus.appplatform.FenbezoProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Router {
    private static final Router INSTANCE = new Router();
    private static final Map<String, ComponentHandler> COMPONENTS = new ConcurrentHashMap<>();
    private final Map<String, IBinder> remoteBinders = new ConcurrentHashMap<>();

    static {
        registerComponent(FenbezoProvider.NAME, new FenbezoProvider());
    }

    private Router() {
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public static void registerComponent(String componentName, ComponentHandler handler) {
        COMPONENTS.put(componentName, handler);
    }

    public static ComponentHandler findComponentHandler(String componentName) {
        return COMPONENTS.get(componentName);
    }

    public void registerRemoteBinder(String componentName, IBinder binder) {
        remoteBinders.put(componentName, binder);
    }

    public IBinder getRemoteBinder(String componentName) {
        return remoteBinders.get(componentName);
    }
}
