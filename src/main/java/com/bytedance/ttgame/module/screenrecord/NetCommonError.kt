/*
 * Maps negative server response codes to WrapperGSDKError values, keeping the server code as
 * extraErrorCode and a log id in additionalInfo so a failed request can be traced.
 */
package com.bytedance.ttgame.module.screenrecord

object NetCommonError {

    /*
        参数错误
     */
    const val CODE_PARAM_ERROR = -1001

    /*
        登录态失效
     */
    const val CODE_LOGIN_INVALID = -1002

    /*
        timeout
     */
    const val CODE_LOGIN_TIMEOUT = -1003


    /*
       系统错误
    */
    const val CODE_SYSTEM_COMMON_ERROR = -5000

    /*
        服务端没有配置客户端的秘钥
     */
    const val CODE_SERVER_CONFIG_NOT_FOUND = -5002

    /*
        其他网络错误
     */
    const val CODE_SERVER_NETWORK_ERROR = -5003

    const val CODE_OPEN_ID_ERROR = -2016

    /**
     * msg is read only in the fallback branch; every listed code drops it and keeps just the
     * logId.
     */
    fun toGSDKError(code: Int, msg: String = "", logId: String): WrapperGSDKError
    {
        return when (code) {
            CODE_PARAM_ERROR -> {
                WrapperGSDKError(
                    -122001, extraErrorCode = code,
                    additionalInfo = "logId: $logId"
                )
            }
            CODE_SYSTEM_COMMON_ERROR, CODE_SERVER_NETWORK_ERROR -> {
                WrapperGSDKError(
                    -122003,
                    extraErrorCode = code,
                    additionalInfo = "logId: $logId"
                )
            }
            // Unlike the other branches, the server code is replaced by the fixed extra code
            // -1011, so callers never see -5002 here.
            CODE_SERVER_CONFIG_NOT_FOUND -> {
                WrapperGSDKError(
                    -129999,
                    extraErrorCode = -1011,
                    additionalInfo = "logId: $logId"
                )
            }
            // Open-id, invalid-login and timeout codes all share -122004 and are told apart only
            // by extraErrorCode.
            CODE_OPEN_ID_ERROR, CODE_LOGIN_INVALID, CODE_LOGIN_TIMEOUT -> {
                WrapperGSDKError(
                    -122004,
                    extraErrorCode = code,
                    additionalInfo = "logId: $logId"
                )
            }
            else -> {
                // Any unlisted code, positive ones included, becomes -129999 with extra code
                // -1009; the raw code and msg go into the text instead.
                WrapperGSDKError(
                    -129999,
                    extraErrorCode = -1009,
                    additionalInfo ="服务端 Response 异常！ code:$code, msg:${msg}, logId: $logId"

                )
            }
        }
    }

}
