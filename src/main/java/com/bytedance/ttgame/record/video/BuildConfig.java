package com.bytedance.ttgame.record.video;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.ttgame.record.video";
    public static final int VERSION_CODE = 1000037;
    public static final String VERSION_NAME = "1.0.0-alpha.17-gsdk";
    public static final String GIT_REVISION = "HEAD-71b7262-dirty";

}
