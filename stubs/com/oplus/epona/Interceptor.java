package com.oplus.epona;

/**
 * Stand-in for Epona's interceptor: one link of a call's chain.
 */
public interface Interceptor {
    void intercept(Chain chain);

    interface Chain {
        Request request();

        Call$Callback callback();

        boolean isAsync();

        void proceed();
    }
}
