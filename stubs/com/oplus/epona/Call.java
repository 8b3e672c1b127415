/*
 * Stand-in for Epona's call: runs the interceptors in order (local component, remote binder),
 * and the last one answers with the default error response.
 */
package com.oplus.epona;

import com.oplus.epona.interceptor.CallComponentInterceptor;
import com.oplus.epona.interceptor.IPCInterceptor;

import java.util.Arrays;
import java.util.List;

public class Call {
    private static final List<Interceptor> INTERCEPTORS = Arrays.asList(
            new CallComponentInterceptor(), new IPCInterceptor(),
            chain -> chain.callback().onReceive(Response.defaultErrorResponse()));

    private final Request request;

    Call(Request request) {
        this.request = request;
    }

    public Response execute() {
        Response[] result = new Response[1];
        new RealChain(0, false, response -> result[0] = response).proceed();
        return result[0];
    }

    public void asyncExecute(Call$Callback callback) {
        new RealChain(0, true, callback).proceed();
    }

    private class RealChain implements Interceptor.Chain {
        private final int index;
        private final boolean async;
        private final Call$Callback callback;

        RealChain(int index, boolean async, Call$Callback callback) {
            this.index = index;
            this.async = async;
            this.callback = callback;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Call$Callback callback() {
            return callback;
        }

        @Override
        public boolean isAsync() {
            return async;
        }

        @Override
        public void proceed() {
            INTERCEPTORS.get(index).intercept(new RealChain(index + 1, async, callback));
        }
    }
}
