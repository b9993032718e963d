/*
 * Ends the account session and reads the latest stored account. logout copies the caller's params,
 * adds the stored token, and posts them through LoginApi on a Retrofit instance built for the BSDK
 * server. Only a success response runs clearSession, which wipes the user, the tokens and
 * automatic login before the callback hears of it. initLatestUserInfo merges a user row with a
 * fusion row. getLatestUserInfo reports the stored account from a background executor.
 */
package com.bytedance.ttgame.channel.account

import android.content.Context
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channel.account.api.LoginApi
import com.bytedance.ttgame.framework.module.util.SpUtil
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi
import com.bytedance.ttgame.module.database.api.FusionUserInfoData
import com.bytedance.ttgame.module.database.api.UserInfoData
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.account.ILoginInfoCallback
import com.bytedance.ttgame.rocketapi.account.LatestUserInfo
import com.bytedance.ttgame.rocketapi.account.UserInfoResult
import com.bytedance.ttgame.sdk.module.account.pojo.BaseResponse
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants

/** The account server's session calls that are not a login: logout, and the latest account. */
class AccountLoader {

    /** Logs the user out on the server (params go with the token), then ends the session here. */
    fun logout(context: Context?, params: HashMap<String, Any>, callback: IAccountCallback<UserInfoResult>?) {
        // Copying keeps the caller's map free of the token added next.
        val body = HashMap(params)
        // The token is set only when the config service exists and holds a non-null ttToken; a
        // "token" key already in params is overwritten.
        ModuleManager.getService(IGameSdkConfigService::class.java)?.ttToken?.let { body["token"] = it }
        val api = ModuleManager.getService(IRetrofitService::class.java)!!
            .createNewRetrofit(ChannelConstants.BSDK_SERVER_URL).create(LoginApi::class.java)
        // A failed call leaves the local session untouched, so the user stays logged in here.
        // Every error, whether network or server, arrives already mapped by AccountRequests.
        AccountRequests.enqueue(api.logout(true, body), { _: BaseResponse ->
            clearSession()
            // An error with code 0 and "success" marks the result as succeeded.
            callback?.onSuccess(UserInfoResult().apply { gsdkError = GSDKError(0, "success") })
        }, { error ->
            callback?.onFailed(UserInfoResult().apply { gsdkError = error })
        })
    }

    companion object {
        /** The latest account from its stored rows; null without a user row. */
        @JvmStatic
        fun initLatestUserInfo(fusionUserInfoData: FusionUserInfoData?, userInfoData: UserInfoData?): LatestUserInfo? {
            // Without a user row the result is null, even when a fusion row is present.
            userInfoData ?: return null
            return LatestUserInfo().apply {
                userId = userInfoData.userId
                userType = userInfoData.userType
                nickname = userInfoData.nickname
                avatarUrl = userInfoData.avatarUrl
                loginTime = userInfoData.loginTime
                // The open id is taken only when the fusion row belongs to the same user. For
                // example, userId 42 matches channelUserId "42". A null fusion row makes the
                // comparison null == "42", which is false, so sdkOpenId stays unset.
                if (fusionUserInfoData?.channelUserId == userInfoData.userId.toString()) {
                    sdkOpenId = fusionUserInfoData.sdkOpenId
                }
            }
        }

        /** The latest account on a background thread; blank when the SDK's account is logged out. */
        @JvmStatic
        fun getLatestUserInfo(callback: ILoginInfoCallback?) {
            // The callback runs on this executor's thread, not on the caller's.
            ModuleManager.getService(ICoreInternalService::class.java)!!.getExecutor(3).execute {
                // A logged-out state and a missing stored account both end in an empty
                // LatestUserInfo, so the callback never receives null.
                val latest = if (LatestLoginInfoManager.getGsdkAccountIsLogin()) LatestLoginInfoManager.getLatestUserInfo() else null
                callback?.onSuccess(latest ?: LatestUserInfo())
            }
        }

        /** Ends the session on this device: no user, no tokens, no automatic login. */
        @JvmStatic
        fun clearSession() {
            // Each service is optional, and any missing one is skipped without error.
            ModuleManager.getService(ITTAccountInternalApi::class.java)?.setTTUserInfo(null)
            ModuleManager.getService(IGameSdkConfigService::class.java)?.apply {
                setsUserId(0L)
                uniqueId = null
                accessToken = null
                ttToken = null
            }
            // getLatestUserInfo reads this flag, so from now on it reports an empty account.
            LatestLoginInfoManager.setGsdkAccountIsLogin(false)
            val main = ModuleManager.getService(IMainInternalService::class.java)
            // When the main service is missing, a null context is passed here.
            SpUtil.setSharedPreferences("is_auto_login", false, main?.appContext)
            // The custom headers are refreshed last, after the ids and tokens above have been
            // cleared.
            main?.appLogUpdateCustomHeaders()
        }
    }
}
