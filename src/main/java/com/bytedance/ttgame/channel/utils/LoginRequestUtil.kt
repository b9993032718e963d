/*
 * Performs a token-based login against a remote endpoint and reports the outcome through a
 * listener. requestLoginWithToken first records login state in the config service and sends a
 * login event. It then stores the listener in the shared mLoginCallback, checks its inputs and
 * sends an asynchronous request, whose handlers read mLoginCallback when they run. Every failure
 * result comes from the resultWhenFail overloads, which wrap a GSDKError in an otherwise empty
 * UserInfoResult.
 */
package com.bytedance.ttgame.channel.utils

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.account.R
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channel.account.api.LoginApi
import com.bytedance.ttgame.channel.account.bean.TokenBean
import com.bytedance.ttgame.channel.event.AppLogEventUtils
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.rocketapi.account.UserInfoResult
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import timber.log.Timber
import java.util.Arrays

class LoginRequestUtil {

    interface ILoginVerifyByToken {
        fun onSuccess()
        fun onFailed(result: UserInfoResult)
    }

    companion object {
        const val TAG = "gsdk_account_service"

        /**
         * Shared across calls: each request replaces it, and pending network handlers report to
         * whichever listener is stored when they fire.
         */
        var mLoginCallback: ILoginVerifyByToken? = null

        /**
         * Calls setLoginId only when uiFlag is not -1, then resets uiFlag to 0 and sets the login
         * way to token. The login event is sent even when the config service is missing, with a
         * null login way in that case.
         */
        private fun prepareTokenLogin() {
            val configService: IGameSdkConfigService? = ModuleManager.getService(
                    IGameSdkConfigService::class.java
            )
            if (configService != null) {
                if (configService.uiFlag != -1) {
                    configService.setLoginId()
                }
                configService.uiFlag = 0
                configService.loginWay = "token"
            } else {
                Timber.e("IGameSdkConfigService is null")
            }
            AppLogEventUtils.sendLogin(
                    configService?.loginWay,
                    null
            )
        }

        fun requestLoginWithToken(token: String?, callback: ILoginVerifyByToken) {
            // Preparation and the login event come before the token check, so they happen even for
            // a null token.
            prepareTokenLogin()

            mLoginCallback = callback
            if (token == null) {
                Timber.e("token is null in requestLoginWithToken")
                // Client-side errors use -105999 as both code and sub-code, with the localized
                // client error text. This requires a non-null app context.
                mLoginCallback?.onFailed(
                        resultWhenFail(
                                -105999, ModuleManager.appContext!!.resources.getString(
                                R.string.gsdk_account_client_error
                        ), -105999, "token is null."
                        )
                )
                return
            }

            val retrofitService = ModuleManager.getService(IRetrofitService::class.java)
            if (retrofitService == null) {
                mLoginCallback?.onFailed(
                        resultWhenFail(
                                -105999, ModuleManager.appContext!!.resources.getString(
                                R.string.gsdk_account_client_error
                        ), -105999, "retrofitService is null."
                        )
                )
                return
            }
            val api = retrofitService
                    .createNewRetrofit(ChannelConstants.BSDK_SERVER_URL).create(LoginApi::class.java)

            // Both lookups of the main internal service use !!, so a missing service throws out of
            // this function instead of reaching the listener.
            val params = mapOf(
                    "verify_ticket" to token,
                    "scene" to "remote_device_login",
                    "aid" to ModuleManager.getService(
                            IMainInternalService::class.java
                    )!!.sdkConfig.appId,
                    "device_id" to ModuleManager.getService(
                            IMainInternalService::class.java
                    )!!.deviceId,
                    "need_bind_mobile" to 0
            )
            val call = api.loginWithToken(true, params)
            call.enqueue(object : Callback<TokenBean> {
                override fun onFailure(call: Call<TokenBean>?, t: Throwable?) {
                    Timber.tag(TAG).e(
                            "login with token request failed, reason: ",
                            Arrays.toString(t!!.stackTrace)
                    )
                    // Transport failures give code -103001 through the two-argument overload, so
                    // the sub-code is 0 and the sub-message is null.
                    mLoginCallback?.onFailed(resultWhenFail(-103001, "Network Error."))
                }

                override fun onResponse(
                        call: Call<TokenBean>?,
                        response: SsResponse<TokenBean>?
                ) {
                    Timber.tag(TAG).d(response?.body()?.message)
                    if (isFail(response)) {
                        Timber.tag(TAG).e(
                                "login with token request failed, reason: " +
                                        "response is null:${response?.body() == null}"
                        )
                        // When the body carries data, its errorCode and description become the
                        // sub-code and sub-message; otherwise the sub-code is -1 with "response is
                        // null". Both cases use -103001 and the localized network error text.
                        response?.body()?.data?.let {
                            mLoginCallback?.onFailed(resultWhenFail(
                                -103001,
                                ModuleManager.getService(
                                    ICoreInternalService::class.java
                                )!!.appContext.resources.getString(R.string.gsdk_account_network_error),
                                it.errorCode,
                                it.description
                            ))
                        } ?: run {
                            mLoginCallback?.onFailed(resultWhenFail(
                                -103001,
                                ModuleManager.getService(
                                    ICoreInternalService::class.java
                                )!!.appContext.resources.getString(R.string.gsdk_account_network_error),
                                -1,
                                "response is null"
                            ))
                        }
                    } else {
                        mLoginCallback?.onSuccess()
                    }
                }

            })

        }

        /**
         * Fails when there is no body, which also covers a null response, when the HTTP status is
         * not successful, or when the body's message is anything but "success". For example, a 200
         * response with message "error" counts as a failure.
         */
        fun isFail(response: SsResponse<TokenBean>?): Boolean {
            return response?.body() == null ||
                    !response.isSuccessful ||
                    response.body()?.message != "success"
        }

        /**
         * Shorthand that fills in sub-code 0 and a null sub-message.
         */
        fun resultWhenFail(code: Int, msg: String): UserInfoResult {
            return resultWhenFail(code, msg, 0, null)
        }

        fun resultWhenFail(
                code: Int,
                msg: String,
                subCode: Int,
                subMsg: String?
        ): UserInfoResult {
            val error =
                    GSDKError(code, msg, subCode, subMsg)
            return resultWhenFail(error)
        }

        /**
         * Only gsdkError is set on the new result; every other field keeps UserInfoResult's
         * default.
         */
        fun resultWhenFail(error: GSDKError): UserInfoResult {
            val ret = UserInfoResult()
            ret.gsdkError = error
            return ret
        }
    }

}
