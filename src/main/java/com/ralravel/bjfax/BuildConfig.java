package com.ralravel.bjfax;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ralravel.bjfax.global";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "global";
    public static final int VERSION_CODE = 42;
    public static final String VERSION_NAME = "1.2.9";
}
