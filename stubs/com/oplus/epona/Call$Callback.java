package com.oplus.epona;

/**
 * Stand-in for Epona's call callback (a top-level type under this name): receives the response.
 */
public interface Call$Callback {
    void onReceive(Response response);
}
