/*
 * Routes log calls to an installed AudioLogger or, when none is set, to android.util.Log, and
 * formats stack traces for logging. Each level (v, d, i, w, e) comes in three forms: message only
 * under the fixed TAG, a caller tag wrapped by formatTag, and a tag plus a throwable. Each form
 * returns the int from whichever sink handled it.
 */
package com.bytedance.ttgame.audio;

import android.util.Log;

public class AudioLog {

    public static final String TAG = "GameREC_Audio[Java]";

    /**
     * The levels rise from verbose 0 to error 4, and Integer.MAX_VALUE sits above every one of
     * them.
     */
    public static final int LOG_LEVEL_NO_OUTPUT = Integer.MAX_VALUE;

    public static final int LOG_LEVEL_VERBOSE = 0;
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_WARN = 3;
    public static final int LOG_LEVEL_ERROR = 4;

    private static int logLevel = LOG_LEVEL_WARN;
    /**
     * This is shared by all callers; setting it to null sends every level back to
     * android.util.Log.
     */
    private static AudioLogger logger;


    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * 有传入logger使用logger插件打印日志 没有传入使用log系统打印日志
     */
    public static void setLogger(AudioLogger log) {
        logger = log;
    }

    public static int v(String msg) {
        if (logger != null) {
            // The message-only variants pass the bare TAG without formatTag, and pass null as the
            // throwable.
            return logger.v(TAG, msg, null);

        }
        // Without a logger, the message goes to android.util.Log, and its return value is passed
        // back.
        return Log.v(TAG, msg);
    }

    public static int v(String tag, String msg) {
        if (logger != null) {
            return logger.v(formatTag(tag), msg, null);
        }
        return Log.v(formatTag(tag), msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (logger != null) {
            return logger.v(formatTag(tag), msg, tr);
        }
        return Log.v(formatTag(tag), msg, tr);
    }


    public static int d(String msg) {
        if (logger != null) {
            return logger.d(TAG, msg, null);

        }
        return Log.d(TAG, msg);
    }

    public static int d(String tag, String msg) {
        if (logger != null) {
            return logger.d(formatTag(tag), msg, null);
        }
        return Log.d(formatTag(tag), msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (logger != null) {
            return logger.d(formatTag(tag), msg, tr);
        }
        return Log.d(formatTag(tag), msg, tr);
    }

    public static int i(String msg) {
        if (logger != null) {
            return logger.i(TAG, msg, null);

        }
        return Log.i(TAG, msg);
    }

    public static int i(String tag, String msg) {
        if (logger != null) {
            return logger.i(formatTag(tag), msg, null);
        }
        return Log.i(formatTag(tag), msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (logger != null) {
            return logger.i(formatTag(tag), msg, tr);
        }
        return Log.i(formatTag(tag), msg, tr);
    }


    public static int w(String msg) {
        if (logger != null) {
            return logger.w(TAG, msg, null);

        }
        return Log.w(TAG, msg);
    }

    public static int w(String tag, String msg) {
        if (logger != null) {
            return logger.w(formatTag(tag), msg, null);
        }
        return Log.w(formatTag(tag), msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (logger != null) {
            return logger.w(formatTag(tag), msg, tr);
        }
        return Log.w(formatTag(tag), msg, tr);
    }


    public static int e(String msg) {
        if (logger != null) {
            return logger.e(TAG, msg, null);

        }
        return Log.e(TAG, msg);
    }

    public static int e(String tag, String msg) {
        if (logger != null) {
            return logger.e(formatTag(tag), msg, null);
        }
        return Log.e(formatTag(tag), msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (logger != null) {
            return logger.e(formatTag(tag), msg, tr);
        }
        return Log.e(formatTag(tag), msg, tr);
    }

    /**
     * A pluggable sink: each method gets the already formatted tag, the message and a throwable
     * that may be null, and the matching AudioLog call returns its int result.
     */
    public interface AudioLogger {
        int v(String tag, String msg, Throwable tr);
        int d(String tag, String msg, Throwable tr);
        int i(String tag, String msg, Throwable tr);
        int w(String tag, String msg, Throwable tr);
        int e(String tag, String msg, Throwable tr);
    }

    /**
     * Returns "" for null; otherwise returns the full stack trace cut to its first 2048
     * characters, so a 5000-character trace yields only the first 2048.
     */
    public static String throwableToMsg(Throwable e){
        if (e == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(Log.getStackTraceString(e));
        if (sb.length() < 2048)
            return sb.toString();
        else {
            return sb.substring(0,2048);
        }
    }

    private static String formatTag(String tag) {
        // For tag "Player" this gives "GameREC_Audio[Java][Player]"; string concatenation turns a
        // null tag into "[null]".
        return TAG + "[" + tag + "]";
    }
}
