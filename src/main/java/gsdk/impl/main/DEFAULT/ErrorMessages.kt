/*
 * Maps raw server or SDK result codes onto the SDK's own error codes and fixed messages, packing
 * both into a GSDKError along with the original code and its details.
 */
package gsdk.impl.main.DEFAULT

import com.bytedance.ttgame.base.GSDKError

class ErrorMessages {

    companion object ErrorMessagesCompanion {
        val successMessage = "success"
        val paramErrorMessage = "参数错误"
        val tokenErrorMessage = "token错误"
        val serverListEmptyMessage = "区服列表为空"
        val openIdErrorMessage = "sdk_open_id错误"
        val requestLimitedMessage = "请求被风控"
        val serverErrorMessage = "服务端错误"
        val unknownErrorMessage = "未知错误"

        val jsApiErrorMessage = "js api 异常"
        val networkErrorMessage = "网络错误"

        fun toGSDKError(code: Int?, detailMessage: String?, extra: String?): GSDKError {
            // Several raw codes share one inner code: -1002 and -1003 both give -130002 with the
            // token message, -5000, 111 and 112 give -130006, and -133001 maps to itself.
            val (innerCode, message) = when (code) {
                0 -> Pair(
                    0,
                    successMessage
                )
                -1001 -> Pair(
                    -130001,
                    paramErrorMessage
                )
                -1002,
                -1003 -> Pair(
                    -130002,
                    tokenErrorMessage
                )
                -1601 -> Pair(
                    -130003,
                    serverListEmptyMessage
                )
                -2016 -> Pair(
                    -130004,
                    openIdErrorMessage
                )
                -4001 -> Pair(
                    -130005,
                    requestLimitedMessage
                )
                -5000,
                111,
                112 -> Pair(
                    -130006,
                    serverErrorMessage
                )
                -133001,
                -30001 -> Pair(
                    -133001,
                    networkErrorMessage
                )
                -138001 -> Pair(
                    -138001,
                    jsApiErrorMessage
                )
                else -> Pair(-139999, unknownErrorMessage)
            }
            // The original code is kept as the third argument, with null becoming -1; for example,
            // a null code gives -139999, the unknown message and -1.
            return GSDKError(innerCode, message, code ?: -1, detailMessage, extra)
        }

    }
}
