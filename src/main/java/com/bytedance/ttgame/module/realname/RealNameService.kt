/*
 * Implements the real-name service with two flows, and each flow is bracketed by moduleApiMonitor
 * enter and exit calls. For a logged-in user, hasVerified sends an identity-info request through
 * Retrofit. It turns the server code into a GSDKError with converseServerError and then calls back
 * asynchronously. verifyWithUI reads a skip flag and a verify type from cloud config and decides
 * from the type and country whether the page may open. It then builds the certification URL and
 * leaves the outcome to VerifyExitCallback and VerifyErrorCodeCallback. The companion's
 * BridgeStatus is process-wide state: it is written through notifyVerifyResult, and
 * VerifyExitCallback reads it and resets it to NONE when the page closes.
 */
package com.bytedance.ttgame.module.realname

import android.app.Activity
import android.net.Uri

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.sdk.bridge.f
import com.bytedance.ttgame.account.R
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.rocketapi.Rocket
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.realname.IRealNameService
import com.bytedance.ttgame.rocketapi.realname.RealVerifyInfo
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants

import gsdk.impl.account.DEFAULT.IdentityInfoApi
import gsdk.impl.account.DEFAULT.RealNameTracker
import gsdk.impl.account.DEFAULT.VerifyBridgeStatus

import java.util.Locale

import timber.log.Timber

class RealNameService : IRealNameService {

    /**
     * Companion state is shared by every instance and every opened page, so there is one
     * BridgeStatus for the process, not one per verifyWithUI call.
     */
    companion object BridgeStatusHolder {
        /**
         * NONE means no result has been reported; if the page closes in this state,
         * VerifyExitCallback reports a close and picks the code from the skip flag.
         */
        var BridgeStatus: VerifyBridgeStatus = VerifyBridgeStatus.NONE

        /** The certification page's result, read by VerifyExitCallback when the page closes. */
        fun notifyVerifyResult(status: VerifyBridgeStatus) {
            BridgeStatus = status
        }

        /**
         * These base URLs are used only when isBOEEnable is true; serverRegion 20 selects the
         * first and any other region selects the second.
         */
        const val REALNAME_URL_BOE_VA = "http://va.certification-test.example/"
        const val REALNAME_URL_BOE_SG = "http://sg.certification-test.example/"
        /**
         * Becomes the whole path of the base URL in verifyWithUI, replacing any path it had while
         * keeping its query.
         */
        const val REALNAME_PATH = "h5/certification"
        /**
         * Serves both as the cloud config key and as the query parameter that passes the 1 or 0
         * skip flag to the page.
         */
        const val CLOUD_KEY_IDENTITY_IS_CAN_SKIP = "identity_is_can_skip"
        const val CLOUD_KEY_IDENTITY_VERIFY_TYPE = "identity_verify_type"
        /**
         * Compared case-sensitively with the country code, so only "VN" passes when the verify
         * type is 0.
         */
        const val LOCATION_VIETNAM = "VN"

        /**
         * Used as the server code when the response has no body, the HTTP call is unsuccessful or
         * the transport fails; converseServerError maps it to -103001.
         */
        const val NETWORK_ERROR_CODE = -3000
        const val NETWORK_MESSAGE = "An network error has occurred, please check your network status and try again later."
        /**
         * Reported synchronously, before any request or page, when the account service is missing
         * or says the user is not logged in.
         */
        const val NOT_LOGIN = -109800
        const val NOT_LOGIN_MESSAGE = "You have not logged in, please log in first."
        const val TOKEN_EXCEPTION_MESSAGE = "The token has mismatched, please check the access token and try again later."
        const val PARAMS_ERROR_MESSAGE = "Thre parameters are not correct, please check the parameters and try again later."
        const val SUCCESS_MESSAGE = "Success."

        /**
         * Reported when the verify type and country rule the page out; in that case the page is
         * never opened.
         */
        const val VERIFY_WITH_UI_NOT_CONFIG = -105013
        const val GSDK_CLIENT_OTHER = -105999
        const val VERIFY_WITH_UI_NOT_CONFIG_MESSAGE = "You have not enable the real-name certification, and if you want to use this feature, please open the configuration on the management backgroud."

        /**
         * VerifyExitCallback chooses among these three codes from BridgeStatus and the skip flag
         * when the page closes.
         */
        const val VERIFY_WITH_UI_USER_SKIP = -105014
        const val VERIFY_WITH_UI_USER_SKIP_MESSAGE = "User clicks the skip button and has not finished the certification."
        const val VERIFY_WITH_UI_USER_CLOSE_CAN_SKIP = -105015
        const val VERIFY_WITH_UI_USER_CLOSE_CAN_SKIP_MESSAGE = "User closes the certification interface which can be skipped."
        const val VERIFY_WITH_UI_USER_CLOSE_CAN_NOT_SKIP = -105016
        const val VERIFY_WITH_UI_USER_CLOSE_CAN_NOT_SKIP_MESSAGE = "User closes the certification interface by ohter means, but the certification can not be skipped. "
    }

    /**
     * Receives one onApiEnter and one onApiExit per public call; each exit is recorded before the
     * method returns or throws, not when its callbacks run.
     */
    val moduleApiMonitor = ModuleApiMonitor()

    /**
     * Each service is fetched through its provider object on first use and cached for this
     * instance, including a null result, so a service that is missing at first use stays null
     * here.
     */
    private val coreService by lazy(CoreServiceProvider)
    private val accountService by lazy(AccountServiceProvider)
    private val retrofitService by lazy(RetrofitServiceProvider)
    private val gameSdkConfigService by lazy(GameSdkConfigServiceProvider)
    private val cloudService by lazy(CloudServiceProvider)
    private val webViewService by lazy(WebViewServiceProvider)
    private val locationService by lazy(LocationServiceProvider)
    private val netService by lazy(NetServiceProvider)

    /**
     * Registration runs once per constructed instance; a failure is only logged, so construction
     * does not throw.
     */
    init {
        try {
            f.registerGlobalBridge(RealNameBridgeModule())
            Timber.tag("gsdk_realname").i("registerBridge success")
        } catch (exception: Exception) {
            Timber.tag("gsdk_realname").i("registerBridge failed:$exception")
        }
    }

    /**
     * Not-logged-in failures arrive synchronously and all other results arrive later from the
     * network callback; with a null callback, nothing is reported or tracked.
     */
    override fun hasVerified(activity: Activity?, callback: IAccountCallback<RealVerifyInfo>?) {
        moduleApiMonitor
                .onApiEnter(
                        "account:impl:DEFAULT",
                        "com.bytedance.ttgame.rocketapi.realname.IRealNameService",
                        "com.bytedance.ttgame.module.realname.RealNameService",
                        "hasVerified",
                        arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
                        "void")
        // Comparing with != true treats a missing account service the same as a logged-out user.
        if(accountService?.isLogin() != true) {
            if (callback != null) {
                val response = RealVerifyInfo()
                response.gsdkError = GSDKError(NOT_LOGIN, NOT_LOGIN_MESSAGE)
                callback.onFailed(response)
            }
        } else {
            // If the Retrofit service, the created API or its call is null, the chain stops: no
            // request is sent and the callback is never invoked.
            retrofitService?.createNewRetrofit(ChannelConstants.BSDK_SERVER_URL)
                    ?.create(IdentityInfoApi::class.java)
                    ?.getIdentityInfo(true, gameSdkConfigService?.getTtToken())
                    ?.enqueue(object : Callback<IdentityInfoResponse> {
                        override fun onResponse(call: Call<IdentityInfoResponse>?, response: SsResponse<IdentityInfoResponse>?) {
                            // There are three outcomes: HTTP success with a success body, HTTP
                            // success whose body is missing or unsuccessful, and a null or
                            // unsuccessful response.
                            if (response != null && response.isSuccessful) {
                                if (response.body()?.isSuccess == true) {
                                    if (callback != null) {
                                        val response1 = RealVerifyInfo()
                                        Timber.tag("gsdk_realname")
                                                .i("request sdkAccountIdentityInfo success, " + response.body())
                                        // For example, body code 0 with a null message gives
                                        // GSDKError(0, "Success."), and the server's code and
                                        // message are kept as the original pair.
                                        response1.gsdkError = converseServerError(response.body().code, response.body().message)
                                        // A missing data object or is_verified field counts as not
                                        // verified.
                                        response1.isVerify = response.body().data?.is_verified ?: false
                                        RealNameTracker.sendUserCheckLog(true, response1.isVerify, response.body().code, response1.gsdkError?.message)
                                        callback.onSuccess(response1)
                                    }
                                } else {
                                    if (callback != null) {
                                        val response1 = RealVerifyInfo()
                                        Timber.tag("gsdk_realname")
                                                .i("request sdkAccountIdentityInfo failed, code:${response.body()?.code ?: NETWORK_ERROR_CODE}, msg:${response.body()?.message ?: NETWORK_MESSAGE}, body:${response.body()}")
                                        // With no body, -3000 and the network message are used, so
                                        // the caller gets -103001; a body code such as -1004
                                        // becomes -101001 instead.
                                        response1.gsdkError = converseServerError(response.body()?.code ?: NETWORK_ERROR_CODE, response.body()?.message ?: NETWORK_MESSAGE)
                                        RealNameTracker.sendUserCheckLog(false, response1.isVerify, response.body()?.code
                                                ?: NETWORK_ERROR_CODE, response.body()?.message ?: NETWORK_MESSAGE)
                                        callback.onFailed(response1)
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    val response1 = RealVerifyInfo()
                                    Timber.tag("gsdk_realname")
                                            .i("request sdkAccountIdentityInfo failed, code:$NETWORK_ERROR_CODE, msg:$NETWORK_MESSAGE")
                                    // A null or unsuccessful response is reported like a missing
                                    // body: -3000 goes in, -103001 comes out, with the network
                                    // message.
                                    response1.gsdkError = converseServerError(NETWORK_ERROR_CODE, NETWORK_MESSAGE)
                                    RealNameTracker.sendUserCheckLog(false, response1.isVerify, NETWORK_ERROR_CODE, NETWORK_MESSAGE)
                                    callback.onFailed(response1)
                                }
                            }
                        }

                        override fun onFailure(call: Call<IdentityInfoResponse>?, t: Throwable?) {
                            if (callback != null) {
                                val response = RealVerifyInfo()
                                Timber.tag("gsdk_realname")
                                        .i("request sdkAccountIdentityInfo failed, code:$NETWORK_ERROR_CODE, msg:${t?.message}")
                                // Transport failures keep the throwable's message as the original
                                // message; when that message is null, the network message is shown
                                // and the original stays null.
                                response.gsdkError = converseServerError(NETWORK_ERROR_CODE, t?.message)
                                RealNameTracker.sendUserCheckLog(false, response.isVerify, NETWORK_ERROR_CODE, t?.message)
                                callback.onFailed(response)
                            }
                        }
                    })

        }
        // Runs right after the request is queued, not after its result arrives.
        moduleApiMonitor
                .onApiExit("account:impl:DEFAULT",
                "com.bytedance.ttgame.rocketapi.realname.IRealNameService",
                "com.bytedance.ttgame.module.realname.RealNameService",
                "hasVerified",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
                "void")
    }

    /**
     * Failures found before the page opens call back at once; the final result comes from the web
     * view callbacks after the page closes or reports an error.
     */
    override fun verifyWithUI(activity: Activity?, callback: IAccountCallback<GSDKError>?) {
        moduleApiMonitor
                .onApiEnter(
                        "account:impl:DEFAULT",
                        "com.bytedance.ttgame.rocketapi.realname.IRealNameService",
                        "com.bytedance.ttgame.module.realname.RealNameService",
                        "verifyWithUI",
                        arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
                        "void")
        Timber.tag("gsdk_realname").i("verifyWithUI start")

        if(accountService?.isLogin() != true) {
            Timber.tag("gsdk_realname").i("verifyWithUI not login")
            if (callback != null) {
                callback.onFailed(GSDKError(NOT_LOGIN, NOT_LOGIN_MESSAGE))
            }
        }else{
            // 1 when the certification may be skipped, 0 otherwise; defaults to 1 without a cloud service
            val identityIsCanSkip = cloudService?.let {
                // The cloud value must be present and must be a Boolean: a null value ends the
                // call by throwing, and any other type makes the cast fail.
                val canSkip = it.fetchValue(CLOUD_KEY_IDENTITY_IS_CAN_SKIP)
                if (canSkip == null) {
                    val exception = NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    // The exit is recorded before the throw so the monitor's enter and exit stay
                    // paired; the caller gets the exception and the callback is not invoked.
                    moduleApiMonitor
                            .onApiExit("account:impl:DEFAULT",
                            "com.bytedance.ttgame.rocketapi.realname.IRealNameService",
                            "com.bytedance.ttgame.module.realname.RealNameService",
                            "verifyWithUI",
                            arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
                            "void")
                    throw exception
                }
                if (canSkip as Boolean) 1 else 0
            } ?: 1
            Timber.tag("gsdk_realname").i("verifyWithUI identityIsCanSkip:$identityIsCanSkip")
            // A missing cloud service or value gives type 0; a value that is not an Int makes the
            // cast throw.
            val identityVerifyType = (cloudService?.fetchValue(CLOUD_KEY_IDENTITY_VERIFY_TYPE) ?: 0) as Int
            Timber.tag("gsdk_realname").i("verifyWithUI identityVerifyType:$identityVerifyType")

            // 0: only available in Vietnam, 2: disabled, anything else: available
            var identityTypeValid = false
            when(identityVerifyType){
                0 -> {
                    val locationInfo = locationService?.getLocationInfo(activity)
                    // Without a location service or country code, the device locale's country is
                    // used; for example, a vi_VN locale gives "VN" and the page opens.
                    val country = locationInfo?.countryCode ?: Locale.getDefault().country
                    Timber.tag("gsdk_realname").i("verifyWithUI getLocationInfo:$country")
                    if(country == LOCATION_VIETNAM){
                        identityTypeValid = true
                    }else{
                        identityTypeValid = false
                    }
                }
                2 -> identityTypeValid = false
                else -> identityTypeValid = true
            }

            if(identityTypeValid.not()){
                RealNameTracker.sendGameCheckLog(false, identityIsCanSkip, 1)
                RealNameTracker.sendFailClientLog(1, identityIsCanSkip, VERIFY_WITH_UI_NOT_CONFIG, VERIFY_WITH_UI_NOT_CONFIG_MESSAGE)
                if (callback != null) {
                    callback.onFailed(GSDKError(VERIFY_WITH_UI_NOT_CONFIG, VERIFY_WITH_UI_NOT_CONFIG_MESSAGE))
                }

            }else{
                RealNameTracker.sendGameCheckLog(true, identityIsCanSkip, 1)
                // When isBOEEnable is true, a fixed test URL is picked by region; otherwise the
                // channel's server URL is the base.
                var realUrl = if (Rocket.getInstance().isBOEEnable(activity)) {
                    if (Rocket.getInstance().getSDKConfig().serverRegion == 20) {
                        REALNAME_URL_BOE_VA
                    } else {
                        REALNAME_URL_BOE_SG
                    }
                } else {
                    ChannelConstants.BSDK_SERVER_URL
                }

                // addCommonParams may return a new URL; realUrl is replaced only when that result
                // is non-null, and sdk_version is empty when the config service is missing.
                netService?.addCommonParams(realUrl, false, mutableMapOf(
                        "sdk_version" to (gameSdkConfigService?.getGlobalSdkVersion() ?: ""),
                        "sdk_app_id" to "YOUR_SDK_APP_ID"
                ))?.apply {
                    realUrl = this
                }
                // For example, with skip flag 1 the URL ends in h5/certification followed by any
                // query already on the base, then identity_is_can_skip=1, token, hide_nav_bar=1
                // and orientation=portrait.
                val uri = (Uri.parse(realUrl)?.buildUpon())?.apply {
                    path(REALNAME_PATH)
                    appendQueryParameter(CLOUD_KEY_IDENTITY_IS_CAN_SKIP, identityIsCanSkip.toString())
                    appendQueryParameter("token", gameSdkConfigService?.getTtToken())
                    appendQueryParameter("hide_nav_bar", "1")
                    appendQueryParameter("orientation", "portrait")
                }?.build()
                // The title is null when the core service or its context is missing; this call
                // returns at once, and the two callbacks, which share the skip flag, report the
                // result.
                webViewService?.showWebViewWithCallback(activity,
                        coreService?.getAppContext()?.getString(R.string.gsdk_account_real_name_title),
                        uri.toString(),
                        null,
                        VerifyExitCallback(identityIsCanSkip, callback),
                        VerifyErrorCodeCallback(identityIsCanSkip, callback)
                )
            }
        }
        // Reached on every path except the null skip-flag throw, which records its own exit.
        moduleApiMonitor
                .onApiExit("account:impl:DEFAULT",
                "com.bytedance.ttgame.rocketapi.realname.IRealNameService",
                "com.bytedance.ttgame.module.realname.RealNameService",
                "verifyWithUI",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"),
                "void")
    }

    /**
     * Maps a server code to an SDK code: 0 stays 0, -1001 becomes -101000, -1003 and -1004 become
     * -101001, -3000 becomes -103001 and -5000 becomes -101016. Any other code, such as 7, becomes
     * -104999. A null message takes the matching default text, and both originals are kept in the
     * result.
     */
    private fun converseServerError(originCode: Int, originMessage: String?) : GSDKError{
        val code: Int
        val message: String
        when(originCode){
            0 -> {
                code = 0
                message = originMessage ?: SUCCESS_MESSAGE
            }
            -1001 -> {
                code = -101000
                message = originMessage ?: PARAMS_ERROR_MESSAGE
            }
            -1003 ,-1004-> {
                code = -101001
                message = originMessage ?: TOKEN_EXCEPTION_MESSAGE
            }
            -3000 -> {
                code = -103001
                message = originMessage ?: NETWORK_MESSAGE
            }
            -5000 -> {
                code = -101016
                message = originMessage ?: NETWORK_MESSAGE
            }
            else -> {
                code = -104999
                message = originMessage ?: NETWORK_MESSAGE
            }
        }
        return GSDKError(code, message, originCode, originMessage)
    }

}
