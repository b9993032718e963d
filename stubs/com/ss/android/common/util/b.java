package com.ss.android.common.util;

import android.util.Log;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public final class b {
    private static final String TAG = "AppLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
