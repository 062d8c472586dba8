package com.draratra.wiz;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.draratra.wiz";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "international";
    public static final int VERSION_CODE = 671;
    public static final String VERSION_NAME = "1.28.0";
}
