/*
 * Reads and changes the user's cookie switch on the server. Each public method first checks for a
 * non-empty uniqueId and fails synchronously with code -479800 when it is missing. Otherwise it
 * builds a parameter map with the access token and param_name and enqueues an asynchronous call. A
 * dedicated Retrofit callback class delivers that call's result. Both methods share one Retrofit
 * instance, built on first use.
 */
package gsdk.impl.compliance.cookie

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.compliance.api.cookie.CookieResult
import com.bytedance.ttgame.module.compliance.impl.cookie.R

object CookieManager {
    private const val TAG = "CookieManager"

    // 使用懒加载的 Retrofit 实例
    private val retrofitLazy = lazy { CookieRetrofitFactory.createRetrofit() }

    fun queryCookieSwitchStatus(callback: ICallback<CookieResult>?) {
        CookieLog.logDebug(TAG, "queryCookieSwitchStatus()")
        val uniqueId = ModuleManager.getService(IGameSdkConfigService::class.java)?.uniqueId
        // A null or empty uniqueId counts as not logged in; the failure is logged, reported and
        // passed to the callback, and no request is sent.
        if (uniqueId.isNullOrEmpty()) {
            CookieLog.logDebug(TAG, "queryCookieSwitchStatus -> onFailure, errorMsg: not login")
            val appContext = ModuleManager.getService(IMainInternalService::class.java)!!.appContext
            val error = GSDKError(
                -479800,
                appContext.getString(R.string.gsdk_account_switch_login_toast_not_login)
            )
            CookieReport.reportQueryFailure(
                -479800,
                appContext.getString(R.string.gsdk_account_switch_login_toast_not_login)
            )
            callback?.onFailed(CookieResult(error))
            return
        }

        val map = HashMap<String, Any>()
        // A missing config service or token yields an empty string rather than omitting the key.
        map["access_token"] =
            ModuleManager.getService(IGameSdkConfigService::class.java)?.accessToken ?: ""
        map["param_name"] = "cookie_switch"
        getRetrofit().create(CookieApi::class.java)
            .queryUserParameter(true, map)
            .enqueue(QueryCookieSwitchCallback(callback))
    }

    fun modifyCookieSwitchStatus(status: Boolean, callback: ICallback<CookieResult>?) {
        CookieLog.logDebug(TAG, "modifyCookieSwitchStatus(status=$status)")
        val uniqueId = ModuleManager.getService(IGameSdkConfigService::class.java)?.uniqueId
        if (uniqueId.isNullOrEmpty()) {
            CookieLog.logDebug(TAG, "modifyCookieSwitchStatus -> onFailure, errorMsg: not login")
            val appContext = ModuleManager.getService(IMainInternalService::class.java)!!.appContext
            val error = GSDKError(
                -479800,
                appContext.getString(R.string.gsdk_account_switch_login_toast_not_login)
            )
            CookieReport.reportModifyFailure(
                -479800,
                appContext.getString(R.string.gsdk_account_switch_login_toast_not_login)
            )
            callback?.onFailed(CookieResult(error))
            return
        }

        val map = HashMap<String, Any>()
        map["access_token"] =
            ModuleManager.getService(IGameSdkConfigService::class.java)?.accessToken ?: ""
        // The Boolean is sent as an int: true becomes 1 and false 0, matching what toCookieResult
        // treats as on.
        map["cookie_switch"] = if (status) 1 else 0
        map["param_name"] = "cookie_switch"
        getRetrofit().create(CookieApi::class.java)
            .updateUserParameter(true, map)
            .enqueue(ModifyCookieSwitchCallback(callback, status))
    }

    private fun getRetrofit() = retrofitLazy.value
}
