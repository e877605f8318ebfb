package com.fenraren.relicbattle.android.gplay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  // Fields from default config.
  public static final String APPLICATION_ID = "com.fenraren.relicbattle.android.gplay";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 10808;
  public static final String VERSION_NAME = "0.1.8";
}
