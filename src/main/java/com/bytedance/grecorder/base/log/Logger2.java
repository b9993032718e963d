/*
 * Routes log calls to an installed LogPrinter, or to android.util.Log when none is set, and
 * prefixes each tag as ByteREC[Java][tag]. Two thresholds are in play. Verbose, debug and the
 * single-argument info call test defaultLogLevel(), which follows GRecorder.DEBUG, while the
 * tagged info, warn and error calls test logLevel, which setLogLevel changes. Debug calls also
 * pass when online logging is on, through setIsOpenAllDebugLog or the one-in-100 sampling of
 * increateLogCount. Every error call forwards its message to FrameReporter before filtering.
 */
package com.bytedance.grecorder.base.log;

import android.util.Log;

import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.monitor.FrameReporter;
import com.bytedance.grecorder.base.utils.BuildUtils;

public class Logger2 {
    public static final String TAG = "ByteREC[Java]";
    /**
     * Priority constant for the println method; use Log.d.
     */
    public static final int DEBUG = 3;

    /**
     * Priority constant for the println method; use Log.e.
     */
    public static final int ERROR = 6;

    /**
     * Priority constant for the println method; use Log.i.
     */
    public static final int INFO = 4;

    /**
     * Priority constant for the println method; use Log.v.
     */
    public static final int VERBOSE = 2;

    /**
     * Priority constant for the println method; use Log.w.
     */
    public static final int WARN = 5;

    /**
     * Starts at INFO (4) and is read only by the tagged i calls and the w and e calls. Like the
     * priority constants, it matches the android.util.Log values, so a lower number lets more
     * through.
     */
    private static int logLevel = INFO;
    private static final int ONLINE_LOG_INTERVAL = 100;
    private static int logCount = 0;

    /**
     * Set only by increateLogCount, and ORed with allDebugLogEnabled in enableOnlineLog.
     */
    private static boolean onlineLogEnabled = false;

    /**
     * Alias of enableOnlineLog; TimeCost calls this to decide whether to build its debug messages.
     */
    public static boolean enable() {
        return enableOnlineLog();
    }

    /**
     * Fixed by GRecorder.DEBUG and unaffected by setLogLevel: VERBOSE when it is true, else INFO.
     */
    private static int defaultLogLevel() {
        if (GRecorder.DEBUG) {
            return VERBOSE;
        }
        return INFO;
    }

    public static boolean enableOnlineLog() {
        return onlineLogEnabled || allDebugLogEnabled;
    }

    /**
     * When non-null, every level goes to this printer instead of android.util.Log; setting null
     * restores the default.
     */
    private static LogPrinter logger;
    public static void setLogger(LogPrinter printer) {
        logger = printer;
    }

    public interface LogPrinter {
        int v(String tag, String msg, Throwable tr);
        int d(String tag, String msg, Throwable tr);
        int i(String tag, String msg, Throwable tr);
        int w(String tag, String msg, Throwable tr);
        int e(String tag, String msg, Throwable tr);
    }

    public static void increateLogCount(){
        // Debug builds skip counting, so the sampled flag keeps whatever value it last had.
        if (BuildUtils.isDebug()) {
            return;
        }

        // Online logging is switched on for one call out of every ONLINE_LOG_INTERVAL
        logCount ++;
        // Calls 1 to 99 leave the flag false. Call 100 sets it true and resets the count, and call
        // 101 clears it again, so the flag stays on only until the next call.
        if (logCount == ONLINE_LOG_INTERVAL) {
            logCount = 0;
            onlineLogEnabled = true;
        } else {
            onlineLogEnabled = false;
        }
    }

    /**
     * Control the total log level
     * @param newLogLevel VERBOSE, DEBUG, INFO, WARN, ERROR
     */
    public static void setLogLevel(int newLogLevel) {
        logLevel = newLogLevel;
    }

    /**
     * Prints only when GRecorder.DEBUG makes the default level VERBOSE; otherwise it returns 0.
     */
    public static int v(String msg) {
        if (defaultLogLevel() <= VERBOSE) {
            if (logger != null) {
                return logger.v(TAG, msg, null);
            } else {
                return Log.v(TAG, msg);
            }
        }
        return 0;
    }

    public static int v(String tag, String msg) {
        if (defaultLogLevel() <= VERBOSE) {
            if (logger != null) {
                return logger.v(buildTag(tag), msg, null);
            } else {
                return Log.v(buildTag(tag), msg);
            }
        }
        return 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (defaultLogLevel() <= VERBOSE) {
            if (logger != null) {
                return logger.v(buildTag(tag), msg, tr);
            } else {
                return Log.v(buildTag(tag), msg, tr);
            }
        }
        return 0;
    }

    /**
     * Passes if GRecorder.DEBUG lowers the default level to VERBOSE or if online logging is on.
     * With DEBUG false but setIsOpenAllDebugLog(true), the message still prints.
     */
    public static int d(String msg) {
        if (defaultLogLevel() > DEBUG && !enableOnlineLog()) {
            return 0;
        }
        if (logger != null) {
            return logger.d(TAG, msg, null);
        } else {
            return Log.d(TAG, msg);
        }
    }

    public static int d(String tag, String msg) {
        if (defaultLogLevel() > DEBUG && !enableOnlineLog()) {
            return 0;
        }
        if (logger != null) {
            return logger.d(buildTag(tag), msg, null);
        } else {
            return Log.d(buildTag(tag), msg);
        }
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (defaultLogLevel() > DEBUG && !enableOnlineLog()) {
            return 0;
        }
        if (logger != null) {
            return logger.d(buildTag(tag), msg, tr);
        } else {
            return Log.d(buildTag(tag), msg, tr);
        }
    }

    /**
     * Since defaultLogLevel() is either VERBOSE or INFO, this check always passes; setLogLevel has
     * no effect on it.
     */
    public static int i(String msg) {
        if (defaultLogLevel() <= INFO) {
            if (logger != null) {
                return logger.i(TAG, msg, null);
            } else {
                return Log.i(TAG, msg);
            }
        }
        return 0;
    }

    /**
     * Uses logLevel, so setLogLevel(WARN) or any higher value silences it.
     */
    public static int i(String tag, String msg) {
        if (logLevel <= INFO) {
            if (logger != null) {
                return logger.i(buildTag(tag), msg, null);
            } else {
                return Log.i(buildTag(tag), msg);
            }
        }
        return 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (logLevel <= INFO) {
            if (logger != null) {
                return logger.i(buildTag(tag), msg, tr);
            } else {
                return Log.i(buildTag(tag), msg, tr);
            }
        }
        return 0;
    }

    /**
     * Suppressed only when logLevel is set to ERROR or above.
     */
    public static int w(String msg) {
        if (logLevel <= WARN) {
            if (logger != null) {
                return logger.w(TAG, msg, null);
            } else {
                return Log.w(TAG, msg);
            }
        }
        return 0;
    }

    public static int w(String tag, String msg) {
        if (logLevel <= WARN) {
            if (logger != null) {
                return logger.w(buildTag(tag), msg, null);
            } else {
                return Log.w(buildTag(tag), msg);
            }
        }
        return 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (logLevel <= WARN) {
            if (logger != null) {
                return logger.w(buildTag(tag), msg, tr);
            } else {
                return Log.w(buildTag(tag), msg, tr);
            }
        }
        return 0;
    }

    /**
     * The FrameReporter call runs before the level check, so the message is reported even when
     * logLevel hides the console output.
     */
    public static int e(String msg) {
        FrameReporter.inst().reportOtherinfo(-1, 32000, msg);
        if (logLevel <= ERROR) {
            if (logger != null) {
                return logger.e(TAG, msg, null);
            } else {
                return Log.e(TAG, msg);
            }
        }
        return 0;
    }

    public static int e(String tag, String msg) {
        FrameReporter.inst().reportOtherinfo(-1, 32000, msg);
        if (logLevel <= ERROR) {
            if (logger != null) {
                return logger.e(buildTag(tag), msg, null);
            } else {
                return Log.e(buildTag(tag), msg);
            }
        }
        return 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        FrameReporter.inst().reportOtherinfo(-1, 32000, msg);
        if (logLevel <= ERROR) {
            if (logger != null) {
                return logger.e(buildTag(tag), msg, tr);
            } else {
                return Log.e(buildTag(tag), msg, tr);
            }
        }
        return 0;
    }

    /**
     * In debug builds this throws a RuntimeException wrapping tr and so never returns. In release
     * builds it logs through e, which also reports to FrameReporter.
     */
    public static int logTr(String tag, Throwable tr) {
        if (BuildUtils.isDebug()) {
            throw new RuntimeException("Catch unhandled exception, current is debug, remind you to fix it." + tr.getMessage(), tr);
        } else {
            return e(tag, "Unhandled exception, log it in release state", tr);
        }
    }

    /**
     * For example, the tag Encoder becomes ByteREC[Java][Encoder].
     */
    private static String buildTag(String tag) {
        return TAG + "[" + tag + "]";
    }

    /**
     * Forces enableOnlineLog() to return true while set, letting d calls print regardless of the
     * sampling counter.
     */
    private static boolean allDebugLogEnabled = false;
    public static void setIsOpenAllDebugLog(boolean value){
        allDebugLogEnabled = value;
    }
}
