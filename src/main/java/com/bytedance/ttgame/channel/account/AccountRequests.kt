/*
 * Adapts an asynchronous Retrofit call to two callbacks, and exactly one of them runs for each
 * call. A transport failure, a non-2xx status or an empty body becomes a network error. A body
 * that reports success goes to onSuccess. Any other body becomes a server error carrying the
 * mapped code.
 */
package com.bytedance.ttgame.channel.account

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.account.R
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.sdk.module.account.pojo.BaseResponse
import com.bytedance.ttgame.sdk.module.core.internal.ServerErrorCodeMapping

/** Sends an account server call and maps its answer: a body with code 0, or the error. */
internal object AccountRequests {

    fun <T : BaseResponse> enqueue(call: Call<T>, onSuccess: (T) -> Unit, onError: (GSDKError) -> Unit) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>?, response: SsResponse<T>?) {
                val body = response?.body()
                when {
                    // With a null response the cause text is "http null"; a 500 status gives "http
                    // 500".
                    response == null || !response.isSuccessful || body == null ->
                        onError(networkError("http ${response?.code()}"))
                    body.isSuccess -> onSuccess(body)
                    else -> onError(serverError(body.code, body.message))
                }
            }

            override fun onFailure(call: Call<T>?, t: Throwable?) {
                onError(networkError(t?.message))
            }
        })
    }

    /**
     * The first code is the SDK-mapped one; the raw server code and message are kept alongside it.
     */
    fun serverError(code: Int, message: String?) =
        GSDKError(ServerErrorCodeMapping.convertServerErrorCode(code), message, code, message)

    /**
     * The codes are fixed for every network failure. The user-facing text comes from resources and
     * is null when no app context exists; cause keeps the technical detail.
     */
    fun networkError(cause: String?) =
        GSDKError(-103001, ModuleManager.getAppContext()?.getString(R.string.gsdk_account_network_error), -3000, cause)
}
