package com.oplus.epona;

/**
 * Stand-in for the Epona IPC SDK's entry point (the OEM framework's component call library):
 * a call runs this process's interceptor chain.
 */
public final class Epona {
    private Epona() {
    }

    public static Call newCall(Request request) {
        return new Call(request);
    }
}
