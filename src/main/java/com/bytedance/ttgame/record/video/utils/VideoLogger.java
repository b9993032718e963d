/*
 * Puts a static filter in front of UlienLogger: each level method forwards the message with the
 * tag wrapped as GameREC_Video[tag], but only when the level threshold allows it. The threshold
 * starts at LEVEL_ERROR, so verbose, debug, info and warn are dropped until setLogLevel lowers it.
 * The loggingEnabled switch is needed by debug and by the is*Enabled queries. verbose, info and
 * warn check only the level, while error and verboseWithThrowable always log.
 */
package com.bytedance.ttgame.record.video.utils;

/**
 * Main logger for video module, filtered by log level and logging switches.
 */
public final class VideoLogger {
    public static final boolean DEBUG_MODE = false;

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;
    /**
     * Higher than every level constant, so it mutes every leveled method; error and
     * verboseWithThrowable still log.
     */
    public static final int LEVEL_NONE = Integer.MAX_VALUE;

    private static final String LOG_TAG_PREFIX = "GameREC_Video";
    /**
     * A message passes when this value is less than or equal to the method's level. For example,
     * at LEVEL_INFO (2), info and warn pass but debug (1) does not.
     */
    private static int logLevel = LEVEL_ERROR;

    private static boolean loggingEnabled;
    private static boolean verboseEnabled;
    private static boolean debugEnabled;
    private static boolean perfEnabled;

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setVerboseEnabled(boolean enabled) {
        verboseEnabled = enabled;
    }

    public static boolean isVerboseEnabled() {
        // Each of these queries needs both the master switch and its own flag; one flag set
        // without loggingEnabled reads as false.
        return loggingEnabled && verboseEnabled;
    }

    public static void setPerfEnabled(boolean perfEnabled) {
        VideoLogger.perfEnabled = perfEnabled;
    }

    public static boolean isPerfEnabled() {
        return loggingEnabled && perfEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return loggingEnabled && debugEnabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void verbose(String tag, String msg) {
        if (logLevel <= LEVEL_VERBOSE)
            com.bytedance.gamerecord.ulien.utils.UlienLogger.verbose(formatTag(tag), msg);
    }

    public static void debug(String tag, String msg) {
        // Of the leveled methods, only debug also needs loggingEnabled on top of the level check.
        if (!loggingEnabled) {
            return;
        }
        if (logLevel <= LEVEL_DEBUG) {
            com.bytedance.gamerecord.ulien.utils.UlienLogger.debug(formatTag(tag), msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logLevel <= LEVEL_INFO)
            com.bytedance.gamerecord.ulien.utils.UlienLogger.info(formatTag(tag), msg);
    }

    public static void warn(String tag, String msg) {
        if (logLevel <= LEVEL_WARN)
            com.bytedance.gamerecord.ulien.utils.UlienLogger.warn(formatTag(tag), msg);
    }

    public static void error(String tag, String msg) {
        com.bytedance.gamerecord.ulien.utils.UlienLogger.error(formatTag(tag), msg);
    }

    public static void verboseWithThrowable(String tag, String msg, Throwable tr) {
        com.bytedance.gamerecord.ulien.utils.UlienLogger.logWithThrowable(formatTag(tag), msg, tr);
    }

    private static String formatTag(String tag) {
        // For example, tag "Encoder" becomes "GameREC_Video[Encoder]".
        return String.format("%s[%s]", LOG_TAG_PREFIX, tag);
    }
}
