/*
 * Build-time constants for the account API module: debug flag, build type, package name, version,
 * region and a -1 code meaning unset.
 */
package com.bytedance.ttgame.account.api;

public final class AccountApiConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final int UNSET_CODE = -1;
    public static final String PACKAGE_NAME = "com.bytedance.ttgame.account.api";
    public static final String VERSION_NAME = "15.1.0";
    public static final String REGION = "i18n";
}
