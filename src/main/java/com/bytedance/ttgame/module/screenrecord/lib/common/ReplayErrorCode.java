/*
 * Groups negative integer error codes for network parameter, server and login-info failures.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common;

public class ReplayErrorCode {
    /**
     * 参数错误
     */
    public static final int CODE_NET_PARAM_ERROR = -122001;

    public static final int CODE_NET_SERVER_ERROR = -122003;

    public static final int CODE_NET_LOGIN_INFO_ERROR = -122004;
}
