package com.bytedance.crash.util;

import android.util.Log;

/* Stand-in for the maker's crash SDK (Npth): called members only. */
public final class y {
    public static void e(Throwable t) {
        Log.e("Npth", "crash sdk error", t);
    }
}
