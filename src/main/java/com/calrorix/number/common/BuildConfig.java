package com.calrorix.number.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vendorExport";
  public static final String LIBRARY_PACKAGE_NAME = "com.calrorix.number.common";
  public static final String FLAVOR_b = "vendor";
  public static final String FLAVOR_region = "export";
  public static final boolean OPPO_VERSION_EXP = true;
  public static final String CRYPTO_HOST = "number-crypto.example";
}
