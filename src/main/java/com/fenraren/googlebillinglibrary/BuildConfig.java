package com.fenraren.googlebillinglibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.fenraren.googlebillinglibrary";
    public static final String BUILD_TYPE = "debug";
}
