/*
 * Handles the result of a read-cookie-switch request. It logs the body and log id, reports success
 * or failure to CookieReport, then calls the optional caller callback once. HTTP-level failure
 * maps to -470304 and a non-zero server code to CookieErrorCodes.toErrorCode. A transport error
 * maps to -473001, with -3000 and the exception message.
 */
package gsdk.impl.compliance.cookie

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.module.compliance.api.cookie.CookieResult
import com.bytedance.ttgame.module.compliance.impl.cookie.R

class QueryCookieSwitchCallback(private val callback: ICallback<CookieResult>?) :
    Callback<CookieInfo> {

    override fun onResponse(call: Call<CookieInfo>?, response: SsResponse<CookieInfo>?) {
        CookieLog.logDebug(TAG, "queryCookieSwitchStatus -> onResponse, body:${response?.body()}, log_id:${response?.body()?.logId}")

        // A null response, a non-2xx status and an empty body are all treated alike as a generic
        // failure.
        if (response == null ||
            !response.isSuccessful ||
            response.body() == null
        ) {
            val error = GSDKError(-470304, "fail")
            CookieReport.reportQueryFailure(-470304, "fail")
            callback?.onFailed(CookieResult(error))
        } else {
            val info = response.body()!!

            if (info.code == 0) {
                // Unlike the modify path, the switch value comes straight from the server's data,
                // so missing data reads as off.
                CookieReport.reportQuerySuccess()
                callback?.onSuccess(info.toCookieResult(info.code))
            } else {
                // A null server message is reported as an empty string.
                CookieReport.reportQueryFailure(info.code, info.message ?: "")
                callback?.onFailed(info.toCookieResult(CookieErrorCodes.toErrorCode(info.code)))
            }
        }
    }

    override fun onFailure(call: Call<CookieInfo>?, e: Throwable?) {
        CookieLog.logDebug(TAG, "queryCookieSwitchStatus -> onFailure, errorMsg:${e}")

        val error =
            GSDKError(
                -473001,
                ModuleManager.getService(ICoreInternalService::class.java)!!.appContext.resources.getString(
                    R.string.gsdk_account_network_error
                ),
                -3000,
                e?.message ?: ""
            )
        CookieReport.reportQueryFailure(-473001, e?.message ?: "")
        callback?.onFailed(CookieResult(error))
    }

    companion object {
        private const val TAG = "CookieManager"

    }
}
