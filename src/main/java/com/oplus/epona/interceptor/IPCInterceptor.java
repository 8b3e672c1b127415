/*
 * Sends a request to another process. It looks up a binder that Router holds for the request's
 * component name, wraps it as IRemoteTransfer, and calls it either synchronously or
 * asynchronously, as chain.isAsync says. The Response goes to the chain's callback. If no transfer
 * is found, the chain goes on through proceed instead.
 */
package com.oplus.epona.interceptor;

import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.epona.Call$Callback;
import com.oplus.epona.IRemoteTransfer;
import com.oplus.epona.Interceptor;
import com.oplus.epona.ITransferCallback;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.Router;

import logging.Logger;

/**
 * Handle cross process call
 * 处理跨进程调用
 */
public class IPCInterceptor implements Interceptor {

    @Override
    public void intercept(Chain chain) {
        final Request request = chain.request();
        String componentName = request.getComponentName();
        //Get Remote Transfer
        //获取远程传输器
        IBinder binder = Router.getInstance().getRemoteBinder(componentName);
        // A null result here sends the request on to the next interceptor through proceed.
        IRemoteTransfer remoteTransfer = IRemoteTransfer.Stub.asInterface(binder);
        if (remoteTransfer != null) {
            // The callback is kept final so the anonymous ITransferCallback can use it.
            final Call$Callback callback = chain.callback();
            try {
                if (chain.isAsync()) {
                    //Asynchronously retrieve the response carried back from the remote via the ITransferCallback
                    //通过 ITransferCallback 异步获取远程带回的 Response
                    remoteTransfer.asyncCall(request, new ITransferCallback.Stub() {
                        // The remote side calls this back across the binder with its Response,
                        // after asyncCall has returned.
                        @Override
                        public void onReceive(Response response) throws RemoteException {
                            callback.onReceive(response);
                        }
                    });
                } else {
                    //Get the Response carried back from the remote synchronously
                    //同步获取远程带回的 Response
                    Response response = remoteTransfer.call(request);
                    // In the synchronous path, the callback runs on the calling thread before
                    // intercept returns.
                    callback.onReceive(response);
                }
            } catch (RemoteException e) {
                // Only RemoteException is caught here, and the caller still gets a default error
                // Response instead of the exception.
                Logger.error("Epona->" + "IPCInterceptor", "fail to call %s#%s and exception is %s",
                        request.getComponentName(), request.getActionName(), e.toString());
                callback.onReceive(Response.defaultErrorResponse());
            }
        } else {
            chain.proceed();
        }
    }
}
