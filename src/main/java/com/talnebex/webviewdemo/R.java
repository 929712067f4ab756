package com.talnebex.webviewdemo;

public final class R {
  private R() {
    // Disable instantiation.
  }

  public static final class color {
    public static int ic_talnebex_background = 2130837508;

    private color() {}
  }

  public static final class drawable {
    public static int fwrd_wordmark = 2130968577;
    public static int ic_talnebex_sparkle = 2130968584;
    public static int ic_talnebex_wordmark = 2130968585;
    public static int ill_empty_bag = 2130968586;
    public static int ill_empty_orders = 2130968587;
    public static int ill_success = 2130968588;
    public static int lulus_logo = 2130968589;
    public static int revolve_wordmark = 2130968603;
    public static int ic_return = 2130968604;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_talnebex = 2131230720;
    public static int ic_talnebex_background = 2131230721;
    public static int ic_talnebex_foreground = 2131230722;
    public static int ic_talnebex_splash = 2131230723;
    public static int ic_talnebex_splash_foreground = 2131230724;

    private mipmap() {}
  }

  public static final class style {
    public static int Theme_TalnebexDemo = 2131361802;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 2131492864;

    private xml() {}
  }
}
