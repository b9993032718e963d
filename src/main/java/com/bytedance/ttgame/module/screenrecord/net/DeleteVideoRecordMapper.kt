/*
 * Parses the raw JSON reply to a delete request with the shared Gson instance.
 * FetchMarketingResponse is used only for its code, message and logId. Code 0 yields a success
 * WrapperGSDKError, and any other code yields a Single error with reason code 131.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.net.model.FetchMarketingResponse
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

object DeleteVideoRecordMapper : Function<String, SingleSource<out WrapperGSDKError>> {
    override fun apply(jsonStr: String): SingleSource<out WrapperGSDKError> {
        // If Gson throws while parsing, the exception leaves apply; inside an RxJava operator that
        // throw becomes an onError signal.
        val response = JsonUtil.gson.fromJson(jsonStr, FetchMarketingResponse::class.java)
        return if (response.code == 0) {
            // 返回成功
            Single.just(WrapperGSDKError.toSuccess())
        } else {
            Single.error(
                PostProcessException(
                    reasonCode = 131,
                    gsdkError = NetCommonError.toGSDKError(
                        response.code,
                        response.message,
                        response.logId
                    )
                )
            )
        }
    }
}
