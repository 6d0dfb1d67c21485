package com.zalvivan.internetshop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvivan.sushifries";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sushifries";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.2";
  public static final boolean FORCE_LK = false;
  public static final boolean CITY_SELECTION = true;
}
