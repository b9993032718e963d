/*
 * Static log helpers: each call tags a Timber message with the caller's tag, so where the output
 * goes depends on the Timber trees the app plants.
 */
package com.bytedance.ttgame.framework.gbridge.plugin;

import timber.log.Timber;

/** The bridge modules' log, written through Timber under the caller's tag. */
public final class SdkLog {
    private SdkLog() {
    }

    public static void d(String tag, String msg) {
        Timber.tag(tag).d(msg);
    }

    public static void i(String tag, String msg) {
        Timber.tag(tag).i(msg);
    }

    public static void w(String tag, String msg) {
        Timber.tag(tag).w(msg);
    }

    public static void e(String tag, String msg) {
        Timber.tag(tag).e(msg);
    }
}
