package com.bytedance.common.utility;

/* Stand-in for the maker's utility library: called members only. */
public final class Logger {
    private static volatile int level = 4;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static int getLogLevel() {
        return level;
    }
}
