package com.torvemex.padapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvemex.padapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21111202;
  public static final String VERSION_NAME = "1.0.6";
}
