package com.calrorix.number;

import com.calrorix.sdk.yellow.entry.NumAllInfoItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import number.engine.NumberEngine;
import services.ServiceLocator;

/**
 * Test double registered as the NumberEngine: records what the app hands the engine. Like the
 * real engine, isReady() reports the network access last granted.
 */
final class RecordingEngine implements InvocationHandler {
    volatile Boolean networkAccess;
    volatile Boolean syncEnabled;
    volatile Boolean offlineMode;
    volatile String dataPath;
    volatile NumAllInfoItem answer;

    static RecordingEngine register() {
        RecordingEngine engine = new RecordingEngine();
        ServiceLocator.register(NumberEngine.class, (NumberEngine) Proxy.newProxyInstance(
                NumberEngine.class.getClassLoader(), new Class<?>[] {NumberEngine.class}, engine));
        return engine;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "initNetworkAccess": networkAccess = (Boolean) args[0]; return null;
            case "setSyncEnabled": syncEnabled = (Boolean) args[0]; return null;
            case "setOfflineMode": offlineMode = (Boolean) args[0]; return null;
            case "setDataPath": dataPath = (String) args[0]; return null;
            case "isReady": return Boolean.TRUE.equals(networkAccess);
            case "getNumInfo": return answer;
            case "getCacheSize": return 0L;
            default: return null;
        }
    }
}
