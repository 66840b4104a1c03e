package com.melvato.horizonx;

public final class BuildConfig {
  public static final String RECEIVER_APP_ID = "RECEIVER_APP_ID_PLACEHOLDER";
  public static final String DLSCHEME = "hgotn";
  public static final String FLAVOR = "brand";
  public static final String IS_MOBILE_BUILD = "true";
  public static final String IS_STRICT_MODE = "true";
  public static final Boolean IS_AJO_DISABLED = false;
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.tv";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 100013520;
  public static final String VERSION_NAME = "5.11.9508";
}
