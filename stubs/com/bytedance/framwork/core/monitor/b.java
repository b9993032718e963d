package com.bytedance.framwork.core.monitor;

/* Stand-in for the maker's monitor library: called members only. The log uploader exists once the library is loaded, as here. */
public final class b {
    private static final b INSTANCE = new b();

    public static b getInstance() {
        return INSTANCE;
    }
}
