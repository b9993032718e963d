package com.bytedance.platform.godzilla.plugin;

/* Stand-in for the maker's crash-protection library (godzilla): called members only. */
public abstract class e {
    public abstract String getName();

    public abstract boolean shouldEnableOpt();

    /** True when the plugin claims the exception. */
    public abstract boolean consumeUncaughtException(Thread thread, Throwable throwable);
}
