package com.calsatix.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.hj_camera.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hj_camera";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.1";
}
