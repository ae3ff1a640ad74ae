package com.torneren.location;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int location_message = 0x7f13027f;

    public static int location_title = 0x7f130280;

    public static int alert_OK = 0x7f130281;

    public static int alert_NO = 0x7f130282;

    public static int permissions_title = 0x7f130283;

    public static int permissions_message = 0x7f130284;

    public static int location_services_enable_message = 0x7f130285;
  }
}
