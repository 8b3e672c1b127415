package com.calrorix.number;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calrorix.number";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oppoExport";
  public static final int VERSION_CODE = 16005000;
  public static final String VERSION_NAME = "16.5.0";
  public static final String FLAVOR_b = "oppo";
  public static final boolean OPPO_VERSION_EXP = true;
  public static final String FLAVOR_region = "export";
  public static final String CRYPTO_HOST = "crypto-host.example";
}
