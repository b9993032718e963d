package com.bytedance.crash.entity;

import android.content.Context;

/* Stand-in for the maker's crash SDK (Npth): called members only. */
public final class b {
    public final String name;
    public final String reason;
    public final String stackTrace;

    private b(String name, String reason, String stackTrace) {
        this.name = name;
        this.reason = reason;
        this.stackTrace = stackTrace;
    }

    public static b wrapGame(Context context, String name, String reason, String stackTrace) {
        return new b(name, reason, stackTrace);
    }
}
