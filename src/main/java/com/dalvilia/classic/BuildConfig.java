package com.dalvilia.classic;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.dalvilia.classic";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 215030;
  public static final String VERSION_NAME = "2.15.030";
}
