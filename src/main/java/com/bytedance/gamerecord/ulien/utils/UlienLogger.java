/*
 * A thin static front over android.util.Log, with one method per level and an error-level variant
 * that also logs a throwable's stack trace. No level or tag filtering happens here.
 */
package com.bytedance.gamerecord.ulien.utils;

import android.util.Log;

/**
 * Writes to android.util.Log. Callers such as VideoLogger do their own filtering.
 */
public final class UlienLogger {

    private UlienLogger() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logWithThrowable(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
