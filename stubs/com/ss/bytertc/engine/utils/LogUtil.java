// Stand-in for the game RTC SDK's log utility: only the level type its event handler's
// onLoggerMessage names.
package com.ss.bytertc.engine.utils;

public final class LogUtil {
    private LogUtil() {
    }

    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR
    }
}
