/*
 * Holds a static integer resource identifier for the app name string.
 */
package com.oplus.epona.interceptors;

public final class R$string {
  public static int app_name = 0x7f0d001b;

  private R$string() {
  }
}
