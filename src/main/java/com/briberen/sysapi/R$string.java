/*
 * Holds one static integer resource identifier; the private constructor blocks instantiation.
 */
package com.briberen.sysapi;

public final class R$string {

    private R$string() {
    }

    public static int app_name = 2131558427;
}
