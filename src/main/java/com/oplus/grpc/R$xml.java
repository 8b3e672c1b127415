/*
 * Holds a static integer resource identifier for an XML resource.
 */
package com.oplus.grpc;

public final class R$xml {
  public static int accessoryservices = 0x7f100000;

  private R$xml() {
  }
}
