package com.lge.lglaundrymanager;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lge.laundrymanager";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.0.2";
  public static final int VERSION_CODE = 2025072101;
  public static final long TIMESTAMP = 1754541028021L;

  public static final Boolean IsDebugMode = false;
}
