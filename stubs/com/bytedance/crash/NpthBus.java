package com.bytedance.crash;

import android.content.Context;

/* Stand-in for the maker's crash SDK (Npth): called members only. */
public final class NpthBus {
    static volatile Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
