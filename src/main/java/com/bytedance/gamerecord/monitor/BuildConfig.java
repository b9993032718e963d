package com.bytedance.gamerecord.monitor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.gamerecord.monitor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "blank";
  public static final int VERSION_CODE = 1000030;
  public static final String VERSION_NAME = "1.0.0.blank-alpha.10-demo";
  public static final String GIT_SHA = "HEAD-06fa7ec-dirty";
}
