package com.oplus.epona.interceptor;

import com.oplus.epona.Call$Callback;
import com.oplus.epona.ComponentHandler;
import com.oplus.epona.Interceptor;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.Router;

import logging.Logger;

/**
 * Find the corresponding ComponentHandler based on the name of the Component
 * and complete the function call
 * 根据 Component 的名称找到对应的 ComponentHandler 并完成功能调用
 */
public class CallComponentInterceptor implements Interceptor {
    private static final String TAG = "Epona->" + "CallComponentInterceptor";

    @Override
    public void intercept(Chain chain) {
        Request request = chain.request();
        String componentName = request.getComponentName();
        String actionName = request.getActionName();

        // Only components registered in this process have a handler. With no handler, the request
        // moves on down the chain.
        ComponentHandler handler = Router.findComponentHandler(componentName);
        if (handler != null) {
            String callerPackage = request.getCallerPackageName();
            final Call$Callback callback = chain.callback();
            if (chain.isAsync()) {
                //Asynchronous call
                //异步调用
                handler.asyncCall(request, response -> logResult(callerPackage, componentName, actionName, callback, response));
            } else {
                //Synchronous call
                //同步调用
                Response response = handler.call(request);
                logResult(callerPackage, componentName, actionName, callback, response);
            }
        } else {
            chain.proceed();
        }
    }

    /**
     * Log the call result and deliver it to the callback
     * 记录调用结果并交给回调
     */
    private static void logResult(String caller, String component, String action, Call$Callback callback, Response response) {
        // Logs before delivering, so the record exists even if the callback throws.
        Logger.debug(TAG, "Caller(%s) call component(%s) action(%s) response:(%s)", caller, component, action, response);
        callback.onReceive(response);
    }
}
