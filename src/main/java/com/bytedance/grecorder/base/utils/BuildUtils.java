/*
 * Small helpers that read the app's debuggable flag from GRecorder's context and substitute
 * defaults for null strings.
 */
package com.bytedance.grecorder.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bytedance.grecorder.base.GRecorder;

public class BuildUtils {

    public static boolean isDebug() {
        return isDebuggable(GRecorder.getAppContext());
    }

    private static boolean isDebuggable(Context context) {
        // A missing context, or any exception while reading the application info, reports not
        // debuggable.
        if (context == null) return false;
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debuggable;
    }

    public static String optString(String src) {
        return optString(src, "");
    }

    public static String optString(String src, String def) {
        return src == null ? def : src;
    }
    public static String getDefaultChannel(){
        // The channel string depends only on whether the installed app is built debuggable.
        return isDebug() ? "local_test" : "update_verity";
    }
}
