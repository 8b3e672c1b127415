/*
 * Holds one mutable static int, app_name, and the private constructor blocks instances.
 */
package com.oplus.apiadapter;

public final class R$string {

    public static int app_name = 2131558427;

    private R$string() {
    }

}
