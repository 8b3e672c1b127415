/*
 * Reads the system wall clock in milliseconds through one static method.
 */
package util;

public class TimeUtil {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
