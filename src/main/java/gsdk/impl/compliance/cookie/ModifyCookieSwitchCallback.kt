/*
 * Turns the result of an update-cookie-switch request into one report and one callback call. A
 * missing, unsuccessful or bodiless HTTP response becomes -470304, a server code other than 0 goes
 * through CookieErrorCodes, and a transport error becomes -473001. Each path reports to
 * CookieReport before notifying the caller.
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

class ModifyCookieSwitchCallback(
    private val callback: ICallback<CookieResult>?,
    private val status: Boolean
) : Callback<CookieInfo> {

    override fun onResponse(call: Call<CookieInfo>?, response: SsResponse<CookieInfo>?) {
        CookieLog.logDebug(TAG, "modifyCookieSwitchStatus -> onResponse, body:${response?.body()}, log_id:${response?.body()?.logId}")

        if (response == null ||
            !response.isSuccessful ||
            response.body() == null
        ) {
            val error = GSDKError(-470304, "fail")
            CookieReport.reportModifyFailure(-470304, "fail")
            callback?.onFailed(CookieResult(error))
        } else {
            val info = response.body()!!
            if (info.code == 0) {
                // On success the response data is overwritten with the status that was sent, so
                // the result reflects the requested value; status true yields data 1 and an on
                // result.
                info.data = CookieData(if (status) 1 else 0)
                CookieReport.reportModifySuccess()

                callback?.onSuccess(info.toCookieResult(info.code))
            } else {
                CookieReport.reportModifyFailure(info.code, info.message)
                callback?.onFailed(info.toCookieResult(CookieErrorCodes.toErrorCode(info.code)))
            }
        }
    }

    override fun onFailure(call: Call<CookieInfo>?, e: Throwable?) {
        CookieLog.logDebug(TAG, "modifyCookieSwitchStatus -> onFailure, errorMsg:${e}")

        // The localized network-error text is paired with -473001, while -3000 and the exception
        // message, or an empty string, fill the second code and message.
        val error =
            GSDKError(
                -473001,
                ModuleManager.getService(ICoreInternalService::class.java)!!.appContext.resources.getString(
                    R.string.gsdk_account_network_error
                ),
                -3000,
                e?.message ?: ""
            )

        CookieReport.reportModifyFailure(-473001, e?.message ?: "")
        callback?.onFailed(CookieResult(error))
    }

    companion object {
        /**
         * Same tag as CookieManager, so these logs group with the manager's.
         */
        private const val TAG = "CookieManager"

    }
}
