package com.calrorix.number.common;

public final class R {

  private R() {
    // Don't let anyone create this class.
  }

  public static final class string {

    public static int number_provider_baidu=2131558432;
    public static int number_provider_qiyuan=2131558433;
    public static int number_provider_teddy=2131558434;

    private string() {
      // Don't let anyone create this class.
    }
  }

}
