package com.galnonex.app;

/**
 * Automatic BuildConfig (version + backend endpoint).
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.galnonex.app";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "0.1.6";
  public static final String OPS_BASE_URL = "https://192.168.0.241:18888";
  public static final String DEEPSEEK_BASE_URL = "https://api.deepseek.com";
  public static final String DEEPSEEK_API_KEY = "YOUR_DEEPSEEK_API_KEY";
  public static final String DEEPSEEK_MODEL = "deepseek-v4-flash";
}
