/*
 * Adds this module's error codes to ErrorCode as negative int constants in the -23xxxx range, with
 * packet and Base64 errors under -2300xx and the emulator and frame-capture checks under -2321xx.
 */
package com.bytedance.ttgame.module.secure.api.common;

import com.bytedance.ttgame.base.ErrorCode;

public class SecureErrorCode extends ErrorCode {
    public static final int WRITE_PACKET_ERROR = -230001;
    public static final int MALLOC__PACKET_ERROR = -230002;
    public static final int INSTANCE_PACKET_ERROR = -230003;
    public static final int DECODE_BASE64_ERROR = -230004;
    public static final int UNKNOWN_ERROR = -239999;
    public static final int CHECK_EMULATOR_FAILED = -232101;
    public static final int IS_FRAME_CAPTURE_FAILED = -232102;
}
