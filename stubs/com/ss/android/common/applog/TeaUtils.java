package com.ss.android.common.applog;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public final class TeaUtils {
    public static void ensureNonNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
