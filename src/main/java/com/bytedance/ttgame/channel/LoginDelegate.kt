/*
 * Runs every account request through one path. Each request is built with params, sent through
 * login, plain or the code helpers, and the server reply becomes a callback result. A successful
 * login reply goes through onLoginSuccess, which writes the session, the config service, the
 * latest login info and the auto-login flag, then writes the history and fusion rows on a
 * background executor. Failures go through fail, which sends the result events and gives the
 * callback a UserInfoResult that carries the GSDKError. loginWay must be set before login, because
 * both paths read it to name the way in their events.
 */
package com.bytedance.ttgame.channel

import android.app.Activity
import com.bytedance.retrofit2.Call
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channel.account.AccountLoader
import com.bytedance.ttgame.channel.account.AccountRequests
import com.bytedance.ttgame.channel.account.LatestLoginInfoManager
import com.bytedance.ttgame.channel.account.SdkUserInfo
import com.bytedance.ttgame.channel.account.api.LoginApi
import com.bytedance.ttgame.channel.account.pojo.SuccessionCodeResponse
import com.bytedance.ttgame.channel.event.AppLogEventUtils
import com.bytedance.ttgame.channel.utils.LoginLogger
import com.bytedance.ttgame.channelapi.IChannelAccount
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.framework.module.util.SpUtil
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.INetService
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer
import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi
import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo
import com.bytedance.ttgame.module.database.api.FusionUserInfoData
import com.bytedance.ttgame.module.database.api.IDatabaseService
import com.bytedance.ttgame.module.database.api.UserInfoData
import com.bytedance.ttgame.rocketapi.account.AccountCodeResult
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.account.IPanelCallback
import com.bytedance.ttgame.rocketapi.account.ISwitchCallback
import com.bytedance.ttgame.rocketapi.account.PeerNetworkUserInfoResult
import com.bytedance.ttgame.rocketapi.account.ReleaseResult
import com.bytedance.ttgame.rocketapi.account.SuccessionCodeInfo
import com.bytedance.ttgame.rocketapi.account.SuccessionCodeResult
import com.bytedance.ttgame.rocketapi.account.UserInfoResult
import com.bytedance.ttgame.sdk.module.account.api.AccountCodeApi
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService
import com.bytedance.ttgame.sdk.module.account.pojo.BaseResponse
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import gsdk.impl.account.toutiao.AccountCodeResult2
import gsdk.impl.account.toutiao.LoginPlatformUtil
import gsdk.impl.account.toutiao.LogoutManager
import gsdk.impl.account.toutiao.MultiVisitorManager
import gsdk.impl.account.toutiao.UserInfoHandler
import gsdk.impl.account.toutiao.UserInfoRepository
import gsdk.impl.account.toutiao.br
import gsdk.impl.account.toutiao.e
import org.json.JSONObject

/**
 * The account flows of the SDK's own (bsdk) accounts on the account server: logins (panel, type,
 * guest, token, email, codes), binds, the history accounts kept on this device and the session.
 * A successful login keeps the account in the history, the latest login info and the session.
 */
class LoginDelegate(private val channelAccount: IChannelAccount?) {

    private var openActivateCodePanelCallback: ICallback<SdkUserInfo>? = null

    fun getOpenActivateCodePanelCallback(): ICallback<SdkUserInfo>? = openActivateCodePanelCallback

    /**
     * Builds a fresh Retrofit client on the account server URL for every request; the !! throws
     * when no IRetrofitService is registered.
     */
    private fun api(): LoginApi = ModuleManager.getService(IRetrofitService::class.java)!!
        .createNewRetrofit(ChannelConstants.BSDK_SERVER_URL).create(LoginApi::class.java)

    /**
     * Every flow reads and writes the shared login state here (loginWay, isLogining, tokens); the
     * !! throws when the service is missing.
     */
    private fun config() = ModuleManager.getService(IGameSdkConfigService::class.java)!!

    /**
     * Null when the account service is missing or holds no user, which is what isLogin tests.
     */
    private fun session(): TTUserInfo? = ModuleManager.getService(ITTAccountService::class.java)?.userInfo

    /**
     * Runs block on executor 3 of the core internal service, off the caller's thread.
     */
    private fun background(block: () -> Unit) =
        ModuleManager.getService(ICoreInternalService::class.java)!!.getExecutor(3).execute(block)

    /**
     * Drops pairs whose value is null, so optional fields are simply absent from the request:
     * params("email" to null, "business_type" to 1) gives {business_type=1}. When a key repeats,
     * the later pair wins.
     */
    private fun params(vararg pairs: Pair<String, Any?>): Map<String, Any> =
        pairs.filter { it.second != null }.associate { it.first to it.second!! }

    fun isLogin(): Boolean = session() != null

    /** A latest account exists, the SDK's account was not logged out, and automatic login is on. */
    fun isAutoLogin(): Boolean {
        // The context may be null, the flag defaults to false, and a missing latest account counts
        // as user id 0, so any one of the three failing makes this false.
        val context = ModuleManager.getService(IMainInternalService::class.java)?.appContext
        return SpUtil.getSharedPreferences("is_auto_login", context, false) &&
            LatestLoginInfoManager.getGsdkAccountIsLogin() &&
            (LatestLoginInfoManager.getLatestUserInfo()?.userId ?: 0L) != 0L
    }

    // ---- logins ----

    /** Logs the latest account in at once when it can, else shows the login panel. */
    fun login(activity: Activity, callback: IAccountCallback<UserInfoResult>, panelCallback: IPanelCallback?) {
        // Only an auto-login failure falls back to the panel, which is shown on the activity's UI
        // thread whatever thread the failure arrives on; panelCallback is used only by the panel.
        if (isAutoLogin()) {
            autoLoginWithoutUI(object : IAccountCallback<UserInfoResult> {
                override fun onSuccess(result: UserInfoResult?) = callback.onSuccess(result)

                override fun onFailed(result: UserInfoResult?) {
                    activity.runOnUiThread { showLoginPanel(activity, callback, panelCallback) }
                }
            })
        } else {
            showLoginPanel(activity, callback, panelCallback)
        }
    }

    private fun showLoginPanel(activity: Activity, callback: IAccountCallback<UserInfoResult>?, panelCallback: IPanelCallback?) {
        // Offers guest first, then the third parties. The first lambda gets the chosen type and
        // starts loginWithoutUI; the second tells panelCallback that the user closed the panel.
        LoginPanel(activity, listOf(LoginPlatformUtil.GUEST) + LoginPlatformUtil.THIRD_PARTY, { type ->
            loginWithoutUI(activity, type, callback)
        }, { panelCallback?.OnPanelClosedByUser() }).showLifecycleDialog()
    }

    /** Logs out the current user (LogoutManager), then shows the login panel. */
    fun switchLogin(activity: Activity, callback: ISwitchCallback<UserInfoResult>?, panelCallback: IPanelCallback?) {
        // The panel appears only after the logout succeeds; a failed logout reports -105999 to the
        // callback and shows nothing.
        LogoutManager.judgeLogout(object : LogoutManager.LogoutCallback {
            override fun onLogoutSuccess() {
                activity.runOnUiThread { showLoginPanel(activity, callback, panelCallback) }
            }

            override fun onLogoutFailed() {
                callback?.onFailed(failure(GSDKError(-105999, "logout failed")))
            }
        })
    }

    /** Guest (1) with this device's visitor, or a third party through its sign-in. */
    fun loginWithoutUI(activity: Activity?, loginType: Int, callback: IAccountCallback<UserInfoResult>?) {
        // Set first because login and fail both read it to name the way in their events.
        config().loginWay = LoginPlatformUtil.getPlatformNameByUserType(loginType)
        // Types other than guest and the third parties fail with -101000.
        when (loginType) {
            // The visitor list is read first, so handleUUIDStuff gets the first stored visitor (or
            // null when there is none) before guestLogin reads the client UUID.
            LoginPlatformUtil.GUEST -> MultiVisitorManager.getAllVisitorAccountAsync { visitors ->
                MultiVisitorManager.handleUUIDStuff(false, visitors.firstOrNull())
                guestLogin(callback)
            }
            in LoginPlatformUtil.THIRD_PARTY -> {
                val account = e.a().signIn(loginType)
                // A null sign-in result fails through fail, so the login-result events are sent
                // even though no request was made.
                if (account == null) {
                    fail(callback, loginType, GSDKError(-105999, "sign-in of type $loginType is not available"))
                    return
                }
                login(api().login(true, params("login_type" to loginType, "puid" to account.puid,
                    "access_token" to account.token)), loginType, callback)
            }
            else -> fail(callback, loginType, GSDKError(-101000, "login type $loginType needs its own call"))
        }
    }

    /** A new guest account under a new client UUID; the other visitors leave the history. */
    fun createVisitor(activity: Activity?, callback: IAccountCallback<UserInfoResult>?) {
        config().loginWay = LoginPlatformUtil.getPlatformNameByUserType(LoginPlatformUtil.GUEST)
        // Runs before guestLogin, so the request reads the client UUID as handleUUIDStuff leaves
        // it.
        MultiVisitorManager.handleUUIDStuff(true, null)
        guestLogin(object : IAccountCallback<UserInfoResult> {
            override fun onSuccess(result: UserInfoResult?) {
                // Only a stub with the id and type is passed; a null result gives id 0.
                MultiVisitorManager.deleteOtherVisitor(UserInfoData().apply { userId = result?.userId ?: 0L; userType = LoginPlatformUtil.GUEST })
                callback?.onSuccess(result)
            }

            override fun onFailed(result: UserInfoResult?) {
                callback?.onFailed(result)
            }
        })
    }

    private fun guestLogin(callback: IAccountCallback<UserInfoResult>?) {
        // Read at call time, after any handleUUIDStuff call made just before; the !! requires
        // INetService.
        val uuid = ModuleManager.getService(INetService::class.java)!!.clientUUID
        login(api().login(true, params("login_type" to LoginPlatformUtil.GUEST, "uuid" to uuid)), LoginPlatformUtil.GUEST, callback)
    }

    /** The latest account by its token, when automatic login is on. */
    fun autoLoginWithoutUI(callback: IAccountCallback<UserInfoResult>?) {
        // Checked again because callers may call this directly. This failure, like the others
        // raised before a request, skips the events that fail sends.
        if (!isAutoLogin()) {
            callback?.onFailed(failure(GSDKError(-105999, "no account to log in automatically")))
            return
        }
        lastAccountLogin(callback)
    }

    /** The latest account by its token. */
    fun lastAccountLogin(callback: IAccountCallback<UserInfoResult>?) {
        // Unlike autoLoginWithoutUI, this does not check the auto-login flag.
        historyAccount(null) { account -> tokenLogin(account, callback) }
    }

    fun switchAccount(userId: Long, callback: IAccountCallback<UserInfoResult>?) {
        // An id that is not in the history ends as -105999 from tokenLogin.
        historyAccount(userId) { account -> tokenLogin(account, callback) }
    }

    /**
     * The latest account by its token; without the network, the stored account itself, offline
     * (no session).
     */
    fun autoLoginWithPoorNetwork(activity: Activity?, callback: IAccountCallback<PeerNetworkUserInfoResult>?) {
        // Only error -103001 from the token login turns into the offline answer; every other
        // failure is passed on as a failure.
        historyAccount(null) { account ->
            if (account == null) {
                callback?.onFailed(PeerNetworkUserInfoResult().apply { gsdkError = GSDKError(-105999, "no account on this device") })
                return@historyAccount
            }
            tokenLogin(account, object : IAccountCallback<UserInfoResult> {
                override fun onSuccess(result: UserInfoResult?) {
                    // login, fail and tokenLogin always deliver a non-null result, which the !!
                    // here and below relies on.
                    callback?.onSuccess(copyOf(result!!, PeerNetworkUserInfoResult()))
                }

                override fun onFailed(result: UserInfoResult?) {
                    if (result?.gsdkError?.code == -103001) {
                        callback?.onSuccess(PeerNetworkUserInfoResult().apply {
                            // Code 0 makes isSuccess true. token and sdkOpenId stay unset, since
                            // no session was made.
                            gsdkError = GSDKError(0, "offline")
                            isOffline = true
                            userId = account.userId
                            userType = account.userType
                            nickname = account.nickname
                            isGuest = account.userType == LoginPlatformUtil.GUEST
                        })
                    } else {
                        callback?.onFailed(copyOf(result!!, PeerNetworkUserInfoResult()))
                    }
                }
            })
        }
    }

    /**
     * Copies field by field into the result type this call answers with; isOffline keeps its
     * default.
     */
    private fun copyOf(from: UserInfoResult, to: PeerNetworkUserInfoResult) = to.apply {
        gsdkError = from.gsdkError
        userId = from.userId
        userType = from.userType
        sdkOpenId = from.sdkOpenId
        token = from.token
        nickname = from.nickname
        isVerified = from.isVerified
        isGuest = from.isGuest
    }

    /** The history account with that id, or the latest one; null when there is none. */
    private fun historyAccount(userId: Long?, then: (UserInfoData?) -> Unit) {
        UserInfoRepository().queryUserInfoList(object : ICallback<List<UserInfoData>> {
            override fun onSuccess(result: List<UserInfoData>?) {
                // With no id, the first row the repository returns is taken. A failed query gives
                // null, which callers report as no account.
                then(if (userId == null) result?.firstOrNull() else result?.firstOrNull { it.userId == userId })
            }

            override fun onFailed(result: List<UserInfoData>?) = then(null)
        })
    }

    private fun tokenLogin(account: UserInfoData?, callback: IAccountCallback<UserInfoResult>?) {
        // Also catches a stored row without a token. These failures go straight to the callback,
        // without the events that fail sends.
        if (account?.token == null) {
            callback?.onFailed(failure(GSDKError(-105999, "no such account on this device")))
            return
        }
        config().loginWay = "token"
        MultiVisitorManager.handleUUIDStuffWithoutUI(account)
        login(api().login(true, params("token" to account.token)), account.userType, callback)
    }

    /** After LoginRequestUtil verified a remote-device ticket: the ticket's account. */
    fun loginWithToken(activity: Activity?, callback: IAccountCallback<UserInfoResult>?) {
        // Type 0 tags any failure events, and loginWay is left as the previous flow set it.
        login(api().login(true, params("scene" to "remote_device_login")), 0, callback)
    }

    fun emailLogin(activity: Activity?, email: String?, password: String?, callback: IAccountCallback<UserInfoResult>?) {
        config().loginWay = LoginPlatformUtil.getPlatformNameByUserType(LoginPlatformUtil.EMAIL)
        // A null email or password is dropped by params rather than sent empty.
        login(api().emailLogin(true, params("email" to email, "password" to password)), LoginPlatformUtil.EMAIL, callback)
    }

    fun loginNoUIWithSuccessionCode(activity: Activity?, info: SuccessionCodeInfo?, callback: IAccountCallback<UserInfoResult>?) {
        config().loginWay = "succession_code"
        // A null info drops both fields from the request.
        login(api().successionCodeLogin(true, params("succession_code" to info?.successionCode, "password" to info?.password)), 0, callback)
    }

    fun accountCodeLogin(activity: Activity, accountCode: String?, password: String?, callback: IAccountCallback<UserInfoResult>?) {
        config().loginWay = "account_code"
        // Goes through the account code client instead of api(), but ends in the same login
        // handling.
        login(accountCodeApi().LoginAccountCode(true, params("account_code" to accountCode, "password" to password)), 0, callback)
    }

    /**
     * loginType is used only when the request fails, to tag the events. isLogining stays true from
     * sending until either reply clears it.
     */
    private fun login(call: Call<UserInfoResponse>, loginType: Int, callback: IAccountCallback<UserInfoResult>?) {
        config().isLogining = true
        AppLogEventUtils.sendLogin(config().loginWay, null)
        AccountRequests.enqueue(call, { response ->
            config().isLogining = false
            // Every stored effect of a login happens in onLoginSuccess before the callback hears
            // the result.
            callback?.onSuccess(onLoginSuccess(response.data!!))
        }, { error ->
            config().isLogining = false
            fail(callback, loginType, error)
        })
    }

    private fun fail(callback: IAccountCallback<UserInfoResult>?, loginType: Int, error: GSDKError) {
        // Sends two events, the second only when IAppLogTransfer is registered and with the code
        // as a string; then the callback gets a UserInfoResult carrying the error.
        AppLogEventUtils.sendLoginResult(config().loginWay, loginType, error)
        ModuleManager.getService(IAppLogTransfer::class.java)?.sendLoginFail(config().loginWay, error.code.toString(),
            error.extraErrorCode, error.message, error.extraErrorMessage, null, LoginPlatformUtil.getPlatformNameByUserType(loginType))
        callback?.onFailed(failure(error))
    }

    private fun failure(error: GSDKError) = UserInfoResult().apply { gsdkError = error }

    /** Keeps the account (history, fusion row, latest info) and starts its session. */
    private fun onLoginSuccess(data: UserInfoResponse.Data): UserInfoResult {
        // now stamps both the history row and the fusion row with the same login time.
        val now = System.currentTimeMillis()
        val isGuest = data.userType == LoginPlatformUtil.GUEST
        val account = UserInfoData().apply {
            userId = data.userId
            userType = data.userType
            nickname = data.nickname
            avatarUrl = data.avatarUrl
            token = data.token
            loginTime = now
            // Only guests can count as bound. A guest whose connect infos hold types 1 and 17 has
            // a non-guest entry, so it is bound. Null connect infos compare null == true, which is
            // false.
            isBound = data.connectInfos?.any { it.user_type != LoginPlatformUtil.GUEST } == true && isGuest
            hasPwd = data.hasPassword
            isVerified = data.isVerified
            // Only a guest row keeps the client UUID.
            uuid = if (isGuest) ModuleManager.getService(INetService::class.java)?.clientUUID else null
            connect_infos = data.connectInfos
        }
        val fusion = FusionUserInfoData(data.userId.toString(), data.sdkOpenId, data.accessToken, now)
        // The session and the config tokens are updated before appLogUpdateCustomHeaders runs
        // further down.
        ModuleManager.getService(ITTAccountInternalApi::class.java)!!.setTTUserInfo(
            TTUserInfo(data.userId, data.userType, data.token, data.accessToken, data.sdkOpenId, data.nickname))
        config().apply {
            setsUserId(data.userId)
            uniqueId = data.sdkOpenId
            accessToken = data.accessToken
            ttToken = data.token
        }
        LatestLoginInfoManager.setLatestUserInfo(AccountLoader.initLatestUserInfo(fusion, account))
        LatestLoginInfoManager.setGsdkAccountIsLogin(true)
        val main = ModuleManager.getService(IMainInternalService::class.java)
        // This flag and the gsdk login flag above are two of the three conditions isAutoLogin
        // checks; the third is the latest info set just before them.
        SpUtil.setSharedPreferences("is_auto_login", true, main?.appContext)
        main?.appLogUpdateCustomHeaders()
        MultiVisitorManager.setLastLoginVisitorClientUUID(account)
        MultiVisitorManager.clearLastLoginVisitorClientUUIDIfBound(account)
        // The stores encrypt the rows they are given, so each gets its own copy.
        background {
            // These writes may finish after the callback already has the result, so a history
            // query made right after a login can miss this row.
            UserInfoHandler().handle(copy(account))
            ModuleManager.getService(IDatabaseService::class.java)!!.fusionUserInfoDao
                .insert(FusionUserInfoData(fusion.channelUserId, fusion.sdkOpenId, fusion.accessToken, fusion.loginTime))
        }
        AppLogEventUtils.sendLoginResult(config().loginWay, data.userType, null)
        LoginLogger.d(TAG, "login success: user %d type %d", data.userId, data.userType)
        // token in the result is the access token; the account token went to the history row and
        // to config ttToken.
        return UserInfoResult().apply {
            gsdkError = GSDKError(0, "success")
            userId = data.userId
            userType = data.userType
            sdkOpenId = data.sdkOpenId
            token = data.accessToken
            nickname = data.nickname
            this.isVerified = data.isVerified
            this.isGuest = isGuest
        }
    }

    /**
     * connect_infos gets a new list, but its elements and the other field values are the same
     * objects as in a.
     */
    private fun copy(a: UserInfoData) = UserInfoData().apply {
        userId = a.userId
        userType = a.userType
        ttUserId = a.ttUserId
        nickname = a.nickname
        avatarUrl = a.avatarUrl
        token = a.token
        loginTime = a.loginTime
        isBound = a.isBound
        hasPwd = a.hasPwd
        isVerified = a.isVerified
        uuid = a.uuid
        connect_infos = a.connect_infos?.toMutableList()
    }

    // ---- binds ----

    /** The bind panel: a third party to bind to the current user. */
    fun bindUser(activity: Activity?, callback: IAccountCallback<UserInfoResult>?, panelCallback: IPanelCallback?): Int {
        // Returns -1 without an activity and 0 once the panel is shown; the result of a bind
        // arrives through callback.
        activity ?: return -1
        // Offers no guest option, unlike the login panel.
        LoginPanel(activity, LoginPlatformUtil.THIRD_PARTY.toList(), { type -> authBind(activity, type, null, callback) },
            { panelCallback?.OnPanelClosedByUser() }).showLifecycleDialog()
        return 0
    }

    /** Binds a third party (signing in with it), or an email (17, extra: {email, email_password}). */
    fun authBind(activity: Activity?, type: Int, extra: String?, callback: IAccountCallback<UserInfoResult>?) {
        val credentials = if (type == LoginPlatformUtil.EMAIL) {
            // A null extra reads as {}, and missing keys give null, which params drops. A
            // malformed extra throws JSONException out of this call.
            val json = JSONObject(extra ?: "{}")
            params("email" to json.optString("email", null), "email_password" to json.optString("email_password", null))
        } else {
            // fail returns Unit, so it can stand as the return value.
            val account = e.a().signIn(type) ?: return fail(callback, type, GSDKError(-105999, "sign-in of type $type is not available"))
            params("puid" to account.puid, "access_token" to account.token)
        }
        // The map on the right is added last and would win on a shared key. The bind reply is a
        // login reply, so a success runs onLoginSuccess and refreshes the session.
        login(api().bind(true, credentials + params("token" to config().ttToken, "login_type" to type)), type, callback)
    }

    fun connectAccount(activity: Activity?, type: Int, callback: IAccountCallback<UserInfoResult>?) =
        authBind(activity, type, null, callback)

    fun unBind(activity: Activity?, type: Int, callback: IAccountCallback<UserInfoResult>?) {
        // Unbinding also answers with a login reply and goes through onLoginSuccess.
        login(api().unbind(true, params("token" to config().ttToken, "login_type" to type)), type, callback)
    }

    /** Moves the binding of originType to the account the user signs in with for newType. */
    fun forceRebindNoUI(activity: Activity?, originType: Int, newType: Int, callback: IAccountCallback<UserInfoResult>?) {
        // The new type's sign-in must succeed before any request is sent.
        val account = e.a().signIn(newType) ?: return fail(callback, newType, GSDKError(-105999, "sign-in of type $newType is not available"))
        login(api().rebind(true, params("token" to config().ttToken, "origin_login_type" to originType,
            "login_type" to newType, "puid" to account.puid, "access_token" to account.token)), newType, callback)
    }

    /** Deletes the logged-in guest account on the server and here, and ends its session. */
    fun releaseGuest(callback: ICallback<ReleaseResult>) {
        val user = session()
        // No session gives -109800; a session of another type gives -105999.
        if (user == null || user.userType != LoginPlatformUtil.GUEST) {
            callback.onFailed(ReleaseResult().apply {
                gsdkError = if (user == null) GSDKError(-109800, "please login") else GSDKError(-105999, "not a guest account")
            })
            return
        }
        // The visitor cleanup and the session clear run only after the server has confirmed;
        // deleteOldVisitor's result is ignored.
        AccountRequests.enqueue(api().releaseGuest(true, params("token" to user.token)), { _: BaseResponse ->
            MultiVisitorManager.deleteOldVisitor { }
            MultiVisitorManager.saveLastLoginVisitorClientUUID(null)
            AccountLoader.clearSession()
            callback.onSuccess(ReleaseResult().apply { gsdkError = GSDKError(0, "success"); userId = user.userId })
        }, { error -> callback.onFailed(ReleaseResult().apply { gsdkError = error }) })
    }

    fun setupFacebookAutoEnabled(enabled: Boolean) {
        // Each step of the chain is null-safe, so a null anywhere leaves the flag unstored.
        br.b()?.edit()?.putBoolean("facebook_auto_enabled", enabled)?.apply()
    }

    // ---- history accounts ----

    fun getHistoryAccounts(callback: ICallback<MutableList<UserInfoData>>) {
        UserInfoRepository().queryUserInfoList(object : ICallback<List<UserInfoData>> {
            // A null list becomes empty, and a failed query still calls onFailed, with an empty
            // list.
            override fun onSuccess(result: List<UserInfoData>?) = callback.onSuccess(result.orEmpty().toMutableList())

            override fun onFailed(result: List<UserInfoData>?) = callback.onFailed(mutableListOf())
        })
    }

    fun deleteHistoryAccount(userId: Long, callback: ICallback<Boolean>) {
        // An id missing from the history fails with false before any delete; otherwise the
        // repository reports to callback directly.
        historyAccount(userId) { account ->
            if (account == null) callback.onFailed(false) else UserInfoRepository().delete(account, callback)
        }
    }

    // ---- email ----

    fun emailSendCode(activity: Activity?, email: String?, businessType: Int, callback: ICallback<GSDKError>?) {
        // The caller chooses businessType here; the two calls below fix it at 1 and 2 on the same
        // emailSetPassword request.
        plain(api().emailSendCode(true, params("email" to email, "business_type" to businessType)), callback)
    }

    fun emailRegisterAccount(activity: Activity?, email: String?, code: String?, password: String?, callback: ICallback<GSDKError>?) {
        plain(api().emailSetPassword(true, params("email" to email, "code" to code, "password" to password, "business_type" to 1)), callback)
    }

    fun emailResetPassword(activity: Activity?, email: String?, code: String?, password: String?, callback: ICallback<GSDKError>?) {
        plain(api().emailSetPassword(true, params("email" to email, "code" to code, "password" to password, "business_type" to 2)), callback)
    }

    private fun plain(call: Call<BaseResponse>, callback: ICallback<GSDKError>?) {
        // The reply body is ignored; success is reported as a fresh code-0 GSDKError.
        AccountRequests.enqueue(call, { callback?.onSuccess(GSDKError(0, "success")) }, { callback?.onFailed(it) })
    }

    // ---- succession code ----

    fun createSuccessionCode(password: String?, callback: IAccountCallback<SuccessionCodeResult>?) =
        successionCode(api().saveSuccessionCode(true, params("token" to config().ttToken, "password" to password, "action" to "create")), callback)

    /**
     * Each request is built, reading ttToken, before successionCode checks the session. A Retrofit
     * Call sends nothing until it is enqueued, so a logged-out call makes no request. A null
     * ttToken is dropped by params.
     */
    fun changeSuccessionCode(activity: Activity?, password: String?, callback: IAccountCallback<SuccessionCodeResult>?) =
        successionCode(api().saveSuccessionCode(true, params("token" to config().ttToken, "password" to password, "action" to "change")), callback)

    fun querySuccessionCode(callback: IAccountCallback<SuccessionCodeResult>?) =
        successionCode(api().querySuccessionCode(true, params("token" to config().ttToken)), callback)

    private fun successionCode(call: Call<SuccessionCodeResponse>, callback: IAccountCallback<SuccessionCodeResult>?) {
        if (!isLogin()) {
            callback?.onFailed(SuccessionCodeResult().apply { gsdkError = GSDKError(-109800, "please login") })
            return
        }
        AccountRequests.enqueue(call, { response ->
            callback?.onSuccess(SuccessionCodeResult().apply {
                gsdkError = GSDKError(0, "success")
                successionCode = response.data?.successionCode
                // expireTime is 0 when the reply has no data.
                expireTime = response.data?.expireTime ?: 0L
            })
        }, { error -> callback?.onFailed(SuccessionCodeResult().apply { gsdkError = error }) })
    }

    // ---- account code ----

    private fun accountCodeApi(): AccountCodeApi = ModuleManager.getService(IRetrofitService::class.java)!!
        .createNewRetrofit(ChannelConstants.BSDK_SERVER_URL).create(AccountCodeApi::class.java)

    /**
     * As with the succession-code calls, the Call is built first and is enqueued only when a
     * session exists.
     */
    fun createAccountCode(password: String?, callback: ICallback<AccountCodeResult>?) =
        accountCode(accountCodeApi().createAccountCode(true, params("token" to config().ttToken, "password" to password)), callback)

    fun queryAccountCode(callback: ICallback<AccountCodeResult>?) =
        accountCode(accountCodeApi().queryAccountCode(true, params("token" to config().ttToken)), callback)

    fun modifyAccountPassword(activity: Activity, oldPassword: String?, newPassword: String?, callback: ICallback<AccountCodeResult>?) =
        accountCode(accountCodeApi().modifyAccountCode(true, params("token" to config().ttToken,
            "origin_password" to oldPassword, "password" to newPassword)), callback)

    private fun accountCode(call: Call<AccountCodeResult2>, callback: ICallback<AccountCodeResult>?) {
        if (!isLogin()) {
            callback?.onFailed(AccountCodeResult().apply { gsdkError = GSDKError(-109800, "please login") })
            return
        }
        AccountRequests.enqueue(call, { response ->
            callback?.onSuccess(AccountCodeResult().apply {
                gsdkError = GSDKError(0, "success")
                accountCode = response.data?.accountCode
                // Missing data gives a null code and hasPassword false.
                hasPassword = response.data?.hasPassword ?: false
            })
        }, { error -> callback?.onFailed(AccountCodeResult().apply { gsdkError = error }) })
    }

    // ---- activation code ----

    /** Activates the logged-in account with a code the game handed out. */
    fun verifyActivationCodeWithoutUI(code: String?, callback: IAccountCallback<UserInfoResult>?) {
        // Goes through login, so a verified code runs onLoginSuccess and refreshes the session;
        // the session's user type, or 0, tags any failure events.
        if (!isLogin()) {
            callback?.onFailed(failure(GSDKError(-109800, "please login")))
            return
        }
        login(api().verifyActivationCode(true, params("token" to config().ttToken, "activation_code" to code)),
            session()?.userType ?: 0, callback)
    }

    private companion object {
        const val TAG = "gsdk_login_delegate"
    }
}
