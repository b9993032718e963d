package com.ss.android.common.applog;

import android.content.Context;

import com.bytedance.applog.monitor.b;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public final class AppLogMonitor {
    private static volatile b uploader;

    public static void setContextAndUploader(Context context, b monitorUploader) {
        uploader = monitorUploader;
    }

    public static b getUploader() {
        return uploader;
    }
}
