package com.cyredex.paying_cash;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyredex.paying_cash";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.2";
  // Fields from build type: release
  public static final String Base_Image_URL = "https://rewards.example/";
  public static final String Base_URL = "https://rewards.example/webservices/";
}
