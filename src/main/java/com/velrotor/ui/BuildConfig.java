package com.velrotor.ui;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velrotor.ui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "velrotor";
  public static final int VERSION_CODE = 365;
  public static final String VERSION_NAME = "4.55.365";
  public static final Boolean PRODUCTION = true;
}
