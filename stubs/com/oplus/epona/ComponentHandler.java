package com.oplus.epona;

/**
 * Stand-in for Epona's component handler: answers the calls to a component of this process.
 */
public interface ComponentHandler {
    Response call(Request request);

    void asyncCall(Request request, Call$Callback callback);
}
