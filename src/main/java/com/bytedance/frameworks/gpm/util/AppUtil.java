/*
 * Reads the host app's version code and name from the package manager, falling back to 0 or ""
 * when that fails. It also gives the monitor's own fixed version string.
 */
package com.bytedance.frameworks.gpm.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The host app's version and this monitor's own version.
 */
public class AppUtil {
    public static final String SDK_VERSION = "1.0.0";

    /** The app's version code, or 0 without a context or package info. */
    public static int getBuildVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The app's version name, or "". */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Shared lookup for both getters: a null context or any exception from the package manager
     * becomes null, and each getter then takes its own fallback.
     */
    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 asks for the basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
