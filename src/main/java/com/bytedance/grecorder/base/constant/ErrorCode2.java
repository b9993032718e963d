/*
 * Adds recorder result codes to those inherited from ErrorCodes. Success is 0, small positive
 * codes cover parameter and start/stop state problems, and 100 and 999 cover broader failures.
 * Negative ERROR_ codes cover permission, recorder and capture failures.
 */
package com.bytedance.grecorder.base.constant;

import com.bytedance.grecorder.base.monitor.ErrorCodes;

public class ErrorCode2 extends ErrorCodes {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ILLEGAL_PARAMATERS = 1;

    public static final int CODE_ALREAD_INIT = 2;
    public static final int CODE_ALREAD_START = 3;
    public static final int CODE_STOP_MUXER_EXCEPTION = 4;
    public static final int CODE_STOP_MUXER_NULL = 5;
    public static final int CODE_STOP_MUXER_NO_VIDEO_DATA = 6;
    public static final int CODE_STOP_MUXER_NO_AUDIO_DATA = 7;
    public static final int CODE_STOPPING = 8;
    public static final int CODE_ALREAD_CALL_STOP = 9;


    public static final int CODE_RECORD_NOT_SUPPORT = 100;
    // 其他未知异常
    public static final int CODE_OTHER = 999;


    /**
     * These are kept negative so they stay apart from the CODE_ values declared above.
     */
    public static final int ERROR_PERMISSION_DENY = -1;
    public static final int ERROR_START_RECORDER = -2;
    public static final int ERROR_STOP_RECORDER = -3;
    public static final int ERROR_CAPTURE_FAIL = -4;

}
