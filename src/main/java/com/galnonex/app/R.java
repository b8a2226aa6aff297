package com.galnonex.app;

public final class R {
  private R() {}

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f080000;
    public static int ic_launcher_round = 0x7f080001;
  }

  public static final class string {
    private string() {}
    public static int app_name = 0x7f090001;
  }

  public static final class drawable {
    private drawable() {}
    public static int ic_launcher_foreground = 0x7f040007;
    public static int ic_brand_court = 0x7f040000;
  }

  public static final class color {
    private color() {}
    public static int ic_launcher_background = 0x7f020006;
    public static int brand_purple_line = 0x7f020003;
    public static int brand_orange = 0x7f020002;
  }

  public static final class xml {
    private xml() {}
    public static int file_paths = 0x7f0c0000;
  }

  public static final class style {
    private style() {}
    public static int Theme_KuaiHuanQian = 0x7f0a000a;
  }
}
