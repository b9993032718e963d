/*
 * Turns the open-id query network callbacks into calls on a `QuerySdkOpenIdCallback`. A response
 * counts as success only when `isSuccess` is true and the open id is non-null. Otherwise the
 * server code is mapped to a `GSDKError`, and the raw code and message are kept alongside. A
 * transport failure gives a fixed error built from the localized network-error text. The callback
 * must be non-null on every path.
 */
package com.bytedance.ttgame.module.account

import android.content.Context
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.account.R
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channel.account.pojo.QuerySdkOpenIdResponse
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.rocketapi.callback.QuerySdkOpenIdCallback
import com.bytedance.ttgame.sdk.module.core.internal.ServerErrorCodeMapping

class SdkOpenIdCallback(private val callback: QuerySdkOpenIdCallback?) : Callback<QuerySdkOpenIdResponse> {

    override fun onResponse(call: Call<QuerySdkOpenIdResponse>, response: SsResponse<QuerySdkOpenIdResponse>) {
        val resp: QuerySdkOpenIdResponse = response.body()

        // For example, a response with `isSuccess` true but a null `data` still takes the failure
        // branch with `resp.code`.
        if (resp.isSuccess && resp.data?.sdkOpenId != null) {
            callback!!.onSuccess(resp.data!!.sdkOpenId!!)
        } else {
            // The first field holds the mapped SDK code. The raw server code and message are kept
            // as the extra code and message.
            val error = GSDKError(
                ServerErrorCodeMapping.convertServerErrorCode(resp.code),
                resp.message,
                resp.code,
                resp.message
            )
            callback!!.onFailed(error)
        }
    }

    override fun onFailure(call: Call<QuerySdkOpenIdResponse>, t: Throwable?) {
        // `ICoreInternalService` must be registered, because its app context supplies the
        // localized message.
        val coreService = ModuleManager.getService(ICoreInternalService::class.java)!!
        val appContext: Context = coreService.appContext
        val message = appContext.resources.getString(R.string.gsdk_account_network_error)

        // Always uses -103001 and -3000. The throwable's message, possibly null, is kept only as
        // the extra detail.
        val e = GSDKError(
            -103001,
            message,
            -3000,
            t?.message
        )
        callback!!.onFailed(e)
    }
}
