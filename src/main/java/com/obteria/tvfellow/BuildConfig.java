package com.obteria.tvfellow;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String DOMAIN = "https://app.iptv.tvprovider.example";
  public static final String APPLICATION_ID = "com.obteria.mnettvplus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mnettvplus";
  public static final int VERSION_CODE = 4154;
  public static final String VERSION_NAME = "4.4.6";
  public static final String APP_HEADER_ID = "YOUR_APP_HEADER_ID";
  public static final String PLAYER_VERSION = "3.37.0";
  public static final String WORLD_ID = "YOUR_WORLD_ID";
  public static final boolean HAS_QR_SCANNER = true;
  public static final String IMPRINT_URL = "https://www.tvprovider.example/rechtliches/impressum/";
}
