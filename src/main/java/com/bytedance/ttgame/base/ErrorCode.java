/*
 * Holds only the shared success value 0, the code GSDKError.isSuccess tests.
 */
package com.bytedance.ttgame.base;

/**
 * The codes of the SDK's results (GSDKError): 0 is success; each module's class adds its own
 * negative codes.
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
}
