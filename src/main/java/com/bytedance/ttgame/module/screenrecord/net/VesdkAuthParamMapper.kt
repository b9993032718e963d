/*
 * Unwraps a VESDK auth-param response into an Observable. It emits the data on code 0 with data
 * present. Otherwise it errors with a PostProcessException whose error and reason code depend on
 * the server code, and it reports status 0 or 1 to Util.debugMonitor.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object VesdkAuthParamMapper : Function<VESDKAuthParamResponse, ObservableSource<out VESDKAuthParamResponseData>> {
    override fun apply(it: VESDKAuthParamResponse): ObservableSource<out VESDKAuthParamResponseData> {
        return if (it.code == 0 && it.data != null) {
            Util.debugMonitor("get_vesdk_auth_param", 0)
            Observable.just(it.data)
        } else {
            Util.debugMonitor("get_vesdk_auth_param", 1, "response: $it", code = it.code)
            // The four listed server codes each pick their own PostProcessError and a reason code
            // from 121 to 124. Any other failure, including code 0 with null data, gets
            // REQUEST_AUTH_ERROR and 125. For example, code -1002 maps to reason 124.
            val (error, reasonCode) = when (it.code) {
                -5003 -> PostProcessError.REQUEST_AUTH_SERVER_NET_ERROR to 121
                -5002 -> PostProcessError.REQUEST_AUTH_NOT_CONFIG to 122
                -1003 -> PostProcessError.SERVER_CODE_LOGIN_INFO_TIMEOUT_NEED_RE_LOGIN to 123
                -1002 -> PostProcessError.SERVER_CODE_LOGIN_INFO_INVALID_NEED_RE_LOGIN to 124
                else -> PostProcessError.REQUEST_AUTH_ERROR to 125
            }
            // The GSDK error keeps the raw server code, message and logId alongside the mapped
            // error.
            Observable.error(
                PostProcessException(
                    error,
                    reasonCode,
                    gsdkError = NetCommonError.toGSDKError(it.code, it.message, it.logId)
                )
            )
        }
    }
}
