/*
 * Implements the account service interface by wrapping a channel account adapter, loaded by
 * reflection, and a LoginDelegate that carries out the login, bind, switch, history and
 * succession-code operations. Each overridden interface method is bracketed by moduleApiMonitor
 * enter and exit calls that record its name, parameter type names and return type, including on
 * early returns. init must run first: it stores the context, initialises the adapter, migrates
 * stored user data on bsdk channels, registers on EventBus, resolves the cloud and database
 * services and builds the delegate. Most login entry points update the UI flag and login id in the
 * game SDK config service, make sure a device id exists, fetching it remotely when needed, and
 * only then call the delegate; several do this work inside a task submitted to a background
 * executor.
 */
package com.bytedance.ttgame.module.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.bytedance.ttgame.account.R
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channel.LoginDelegate
import com.bytedance.ttgame.channel.account.AccountLoader
import com.bytedance.ttgame.channel.account.LatestLoginInfoManager
import com.bytedance.ttgame.channel.account.SdkUserInfo
import com.bytedance.ttgame.channel.account.api.LoginApi
import com.bytedance.ttgame.channel.event.AppLogEventUtils
import com.bytedance.ttgame.channel.utils.LoginLogger
import com.bytedance.ttgame.channel.utils.LoginRequestUtil
import com.bytedance.ttgame.channelapi.IChannelAccount
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.framework.module.util.SpUtil
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.module.account.api.IInitDeviceIdCallbackWithUI
import com.bytedance.ttgame.module.account.api.IInitDeviceIdCallbackWithoutUI
import com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer
import com.bytedance.ttgame.module.account.toutiao.account.api.ITTCloudGameService
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.cloud.api.ICloudService
import com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateService
import com.bytedance.ttgame.module.compliance.api.cookie.ICookieService
import com.bytedance.ttgame.module.database.api.ConnectInfoData
import com.bytedance.ttgame.module.database.api.IDatabaseService
import com.bytedance.ttgame.module.database.api.IFusionUserInfoService
import com.bytedance.ttgame.module.database.api.IUserInfoService
import com.bytedance.ttgame.module.database.api.UserInfoData
import com.bytedance.ttgame.module.pay.api.IPayService
import com.bytedance.ttgame.rocketapi.IRocketApi
import com.bytedance.ttgame.rocketapi.Rocket
import com.bytedance.ttgame.rocketapi.account.AccountCodeResult
import com.bytedance.ttgame.rocketapi.account.AgeGateResult
import com.bytedance.ttgame.rocketapi.account.BsdkUserInfoContext
import com.bytedance.ttgame.rocketapi.account.CookieResult
import com.bytedance.ttgame.rocketapi.account.ExtraBindData
import com.bytedance.ttgame.rocketapi.account.ExtraData
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.account.IAccountService
import com.bytedance.ttgame.rocketapi.account.IAgeGateCallback
import com.bytedance.ttgame.rocketapi.account.ILoginInfoCallback
import com.bytedance.ttgame.rocketapi.account.IPanelCallback
import com.bytedance.ttgame.rocketapi.account.ISwitchCallback
import com.bytedance.ttgame.rocketapi.account.LatestUserInfo
import com.bytedance.ttgame.rocketapi.account.PeerNetworkUserInfoResult
import com.bytedance.ttgame.rocketapi.account.ReleaseResult
import com.bytedance.ttgame.rocketapi.account.SuccessionCodeInfo
import com.bytedance.ttgame.rocketapi.account.SuccessionCodeResult
import com.bytedance.ttgame.rocketapi.account.UserInfoResult
import com.bytedance.ttgame.rocketapi.callback.GSDKDeviceInfoUpdateCallback
import com.bytedance.ttgame.rocketapi.callback.QuerySdkOpenIdCallback
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ttgame.sdk.module.ui.BaseDialogCancelable
import com.bytedance.ttgame.sdk.module.ui.OnClickListener
import com.bytedance.ttgame.sdk.module.ui.widget.LoadingView
import com.bytedance.ttgame.sdk.module.utils.AntiShakeUtil
import com.google.gson.Gson

import gsdk.impl.account.DEFAULT.DataMigrationManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class AccountService : IAccountService {
    /**
     * Application context stored by init. It is lateinit, so isBsdkChannel and
     * initRealChannelAccount throw if they are reached before init has assigned it.
     */
    lateinit var app: Context
    /**
     * Built by initAccount around the current realChannelAccount and null until then; every
     * delegate call in this class goes through ?. so calls made before init do nothing, and
     * isLogin and isCanAutoLoginNoUI report false.
     */
    var loginDelegate: LoginDelegate? = null
    /**
     * Channel adapter created reflectively in the initializer below. It stays null when that
     * fails, and then generalAction, registerGeneralCallback, onActivityResult and the afterLogout
     * notice do nothing, while isBsdkAccount falls back to true.
     */
    var realChannelAccount: IChannelAccount? = null
    /**
     * Resolved in init with a non-null assertion, so init throws if the module manager has no
     * cloud service registered.
     */
    lateinit var cloudService: ICloudService
    /**
     * Resolved in init with a non-null assertion, so init throws if no database service is
     * registered.
     */
    lateinit var dbService: IDatabaseService
    /**
     * Overlap guard for getDeviceIdWithUI. It is set before the first attempt and cleared only on
     * local success, remote success or when the user cancels the retry dialog, so it stays true
     * while a failure dialog is open and across every retry.
     */
    private var mDidIsLoading = false

    /**
     * Loading dialog shared by showLoading and dismissLoading. Both read and write it only inside
     * runOnUiThread blocks; the volatile marker makes each write visible to other threads that
     * read the field.
     */
    @Volatile
    private var mProgressDialog : LoadingView? = null

    /**
     * Exposed as a plain Java field. It receives the module, interface and implementation names
     * from the companion object plus each method's name, parameter type names and return type name
     * on entry and exit.
     */
    @JvmField
    val moduleApiMonitor: ModuleApiMonitor = ModuleApiMonitor()
    /**
     * Looked up once when this service is constructed. When the module manager has no such
     * service, isCloudRuntime returns false and cloudGameLogin's success path calls nothing back.
     */
    private val mCloudGameMgr: ITTCloudGameService? =
            ModuleManager.getService(ITTCloudGameService::class.java)

    /**
     * Timeout in milliseconds for remote device-info fetches. The lazy delegate asks
     * InitTimeoutProvider on first use and reuses that value for the life of this instance, so
     * later changes to the provider are not seen.
     */
    private val gsdkAccountInitTimeout: Long by lazy { InitTimeoutProvider.getTimeoutMillis() }

    /**
     * Loads the channel adapter by fully qualified class name through its no-argument constructor.
     * A missing class, a constructor that throws, or an object that is not an IChannelAccount all
     * raise exceptions that are caught here, printed, and leave realChannelAccount null.
     */
    init {
        try {
            realChannelAccount =
                    Class.forName("com.bytedance.ttgame.channel.adapter.ChannelAdapterAccount")
                            .getConstructor()
                            .newInstance() as IChannelAccount
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Order matters here: app must be assigned before initRealChannelAccount and isBsdkChannel
     * read it, and initAccount must come after the adapter exists because LoginDelegate receives
     * whatever realChannelAccount holds at that moment.
     */
    override fun init(app: Context) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "init", arrayOf("android.content.Context"), "void")

        this.app = app

        // Passes null as the caller callback, so ChannelInitCallback wraps no caller to notify for
        // this start-up initialisation.
        initRealChannelAccount(null)

        // Bsdk channels sync the data storage settings and migrate the stored user data
        if (isBsdkChannel()) {
            // The cache service is optional; when it is missing, the storage settings below fall
            // back to an empty JSON object.
            val cacheService: ICacheService? =
                    ModuleManager.getService(ICacheService::class.java)
            // A missing cache service or a null gsdk_data_storage entry both yield an empty
            // JSONObject, so the two user-info services always receive a settings object on this
            // path.
            val dataStorageConfig = cacheService?.optJsonObject("gsdk_data_storage") ?: JSONObject()
            LoginLogger.d("DataMigrationManager", "settings delivery configuration:$dataStorageConfig")

            // Both user-info services are optional lookups; a missing one is skipped while the
            // other still receives the settings.
            ModuleManager.getService(IUserInfoService::class.java)
                ?.initDataStorageSettings(app, dataStorageConfig)

            ModuleManager.getService(IFusionUserInfoService::class.java)
                ?.initDataStorageSettings(dataStorageConfig)

            // Migration is started after both user-info services have received the storage
            // settings.
            DataMigrationManager.startMigrateData(app)
        }

        // The guard is needed because EventBus throws when the same subscriber is registered a
        // second time, which would otherwise happen if init ran again on this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Both lookups assert non-null, so init stops with a NullPointerException at this point,
        // before the delegate is built, if either service is missing.
        cloudService = ModuleManager.getService(ICloudService::class.java)!!
        dbService = ModuleManager.getService(IDatabaseService::class.java)!!

        // Runs last so the delegate is created with the adapter that initRealChannelAccount has
        // just initialised.
        initAccount()

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "init", arrayOf("android.content.Context"), "void")
    }

    override fun initAfterDidReady(app: Context, did: String) {
        moduleApiMonitor.onApiEnter(
                MODULE_NAME, INTERFACE_NAME, IMPL_NAME,
                "initAfterDidReady", arrayOf("android.content.Context", "java.lang.String"), "void"
        )

        moduleApiMonitor.onApiExit(
                MODULE_NAME, INTERFACE_NAME, IMPL_NAME,
                "initAfterDidReady", arrayOf("android.content.Context", "java.lang.String"), "void"
        )
    }

    /**
     * Serialises the main service's channel config with Gson and hands it, the context and a
     * ChannelInitCallback to the adapter. Because the call uses ?., none of the arguments are
     * evaluated when realChannelAccount is null, so the service lookup and serialisation are
     * skipped entirely.
     */
    private fun initRealChannelAccount(callback: IAccountCallback<Int>?) {
        realChannelAccount?.init(
            app,
            Gson().toJson(
                ModuleManager.getService(IMainInternalService::class.java)!!
                    .getChannelConfig()
            ),
            ChannelInitCallback(callback)
        )
    }

    /**
     * Replaces any earlier delegate; a null adapter is passed through to LoginDelegate as null.
     */
    private fun initAccount() {
        loginDelegate = LoginDelegate(realChannelAccount)
    }

    /**
     * Returns the unique id held by the game SDK config service; the context argument is not read,
     * and the method throws if that service is not registered.
     */
    override fun getSdkOpenId(app: Context?): String {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "getSdkOpenId", arrayOf("android.content.Context"), "java.lang.String")
        val openId = ModuleManager.getService(IGameSdkConfigService::class.java)!!.getUniqueId()
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "getSdkOpenId", arrayOf("android.content.Context"), "java.lang.String")
        return openId
    }


    /**
     * Forwards to the three-argument overload with no panel callback, so one call produces two
     * nested monitor enter and exit pairs.
     */
    override fun login(activity: Activity?, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "login",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        login(activity, callback, null)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "login",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Sequence: drop rapid repeat taps, set the UI flag to 1, block a second login on bsdk
     * channels that can auto-login while one is already running, send the login-call event, then
     * obtain a device id with a loading dialog and retry prompt before calling the delegate. The
     * blocked and repeat-tap paths return without calling callback or panelCallback.
     */
    override fun login(activity: Activity?, callback: IAccountCallback<UserInfoResult>?, panelCallback: IPanelCallback?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "login",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback",
                        "com.bytedance.ttgame.rocketapi.account.IPanelCallback"), "void")
        // A fast repeat call exits here after recording the monitor exit, without touching the UI
        // flag or notifying any callback.
        if (AntiShakeUtil.isFastDoubleClick()) {
            moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "login",
                    arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback",
                            "com.bytedance.ttgame.rocketapi.account.IPanelCallback"), "void")
            return
        }

        // Set before the duplicate check, so even a call rejected as a duplicate leaves the flag
        // at 1; the no-UI entry points in this class set 0 instead.
        ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(1)
        // The duplicate-login check applies only when the channel is bsdk or bsdkintl and the
        // delegate reports auto-login is possible; on other channels a second call goes through to
        // the device-id step.
        if (isBsdkChannel() && isCanAutoLoginNoUI()) {
            if (ModuleManager.getService(IGameSdkConfigService::class.java)!!.isLogining()) {
                LoginLogger.d(TAG, "login -> duplicate login operation")
                moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "login",
                        arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback",
                                "com.bytedance.ttgame.rocketapi.account.IPanelCallback"), "void")
                return
            }
        }

        // Sent before the device id is checked, so the event is recorded even if the device-id
        // step later fails, is cancelled, or is blocked by an earlier pending fetch.
        AppLogEventUtils.sendLoginCall()

        // activity is asserted non-null here, so the device-id step and everything after it
        // require a real activity.
        getDeviceIdWithUI(activity!!, object : IInitDeviceIdCallbackWithUI {
            override fun onSuccess() {
                if (isBsdkChannel()) {
                    AppLogEventUtils.sendBsdkLoginCall()
                }

                // Wraps the caller's callback so that a failed login can also update the stored
                // auto-login preference; the caller's callback is asserted non-null only when a
                // result actually arrives.
                val loginCallback = object : IAccountCallback<UserInfoResult> {
                    override fun onSuccess(result: UserInfoResult?) {
                        callback!!.onSuccess(result)
                    }

                    // The caller is notified before the preference is written. A failure whose
                    // result or gsdkError is null leaves is_auto_login unchanged, and so does a
                    // failure when activity is null.
                    override fun onFailed(result: UserInfoResult?) {
                        callback!!.onFailed(result)
                        result?.gsdkError?.let {
                            // Extra error code -3000 leaves the auto-login flag unchanged
                            if (it.extraErrorCode != -3000 && activity != null) {
                                SpUtil.setSharedPreferences("is_auto_login",
                                        false, activity.applicationContext)
                            }
                        }
                    }
                }

                // When the delegate is null nothing runs, and neither callback nor panelCallback
                // is ever notified.
                loginDelegate?.let {
                    it.login(activity, loginCallback, panelCallback)
                }
            }

            // Reached only when the user cancels the device-id retry dialog; it is forwarded to
            // the panel callback if one was supplied, and the account callback is not called.
            override fun onPanelClosedByUser() {
                panelCallback?.OnPanelClosedByUser()
            }
        })

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "login",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback",
                        "com.bytedance.ttgame.rocketapi.account.IPanelCallback"), "void")
    }

    /**
     * Fetches the channel op for app from the rocket API and compares it exactly against the two
     * bsdk names, so a value such as "BSDK" does not match. Requires init to have set app and the
     * rocket API service to be registered.
     */
    private fun isBsdkChannel(): Boolean {
        val channelOp = ModuleManager.getService(IRocketApi::class.java)!!.getChannelOp(app)
        return listOf("bsdk", "bsdkintl").contains(channelOp)
    }

    /**
     * Fails with error -109800 and the "please login" message when there is no logged-in user.
     * Otherwise it builds request parameters, asks a new AccountLoader to log out with the
     * caller's callback, and then notifies the channel adapter with a no-op callback,
     * independently of the result later passed to callback.
     */
    override fun logout(context: Context?, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "logout",
                arrayOf("android.content.Context", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        if (!isLogin()) {
            val userInfoResult = UserInfoResult()
            // The same error code and message are used by every not-logged-in rejection in this
            // class.
            userInfoResult.gsdkError = GSDKError(-109800, "please login")
            callback?.onFailed(userInfoResult);
            moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "logout",
                    arrayOf("android.content.Context", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
            return;
        }

        val accountLoader = AccountLoader()
        val params = HashMap<String, Any>()

        // channel_id is added only when the main service has an SDK config, taken from its
        // channelOp; otherwise the loader receives an empty map.
        if (ModuleManager.getService(IMainInternalService::class.java)!!
                        .getSdkConfig() != null) {
            params["channel_id"] = if (ModuleManager.getService(IMainInternalService::class.java)!!
                            .getSdkConfig() != null
            ) ModuleManager.getService(IMainInternalService::class.java)!!.getSdkConfig().channelOp else "bsdkintl"
        }

        // The caller's callback goes straight to the loader, so success and failure results come
        // from AccountLoader rather than from this class.
        accountLoader.logout(context, params, callback)
        // Called right after the loader call returns; NoopChannelCallback means the adapter's own
        // outcome is not reported to anyone.
        realChannelAccount?.afterLogout(context, NoopChannelCallback)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "logout",
                arrayOf("android.content.Context", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Forwards to the three-argument overload with no panel callback and returns that overload's
     * code unchanged.
     */
    override fun bindUser(context: Activity?, callback: IAccountCallback<UserInfoResult>?): Int {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "bindUser",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "int")
        val result = bindUser(context, callback, null)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "bindUser",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "int")
        return result
    }

    /**
     * Returns -109800 after calling back the failure when no user is logged in and an activity was
     * given. Otherwise it returns the delegate's code, or -1 when the delegate has not been
     * created yet, in which case callback is not notified.
     */
    override fun bindUser(context: Activity?, callback: IAccountCallback<UserInfoResult>?, panelCallback: IPanelCallback?): Int {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "bindUser",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback",
                        "com.bytedance.ttgame.rocketapi.account.IPanelCallback"), "int")
        if (!isLogin() && context != null) {
            val userInfoResult = UserInfoResult()
            userInfoResult.gsdkError = GSDKError(-109800, "please login")
            callback?.onFailed(userInfoResult);
            moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "bindUser",
                    arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback",
                            "com.bytedance.ttgame.rocketapi.account.IPanelCallback"), "int")
            return -109800;
        }

        val ret = loginDelegate?.bindUser(context, callback, panelCallback) ?: -1
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "bindUser",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback",
                        "com.bytedance.ttgame.rocketapi.account.IPanelCallback"), "int")
        return ret
    }

    /**
     * Reports false until initAccount has created the delegate; afterwards the answer comes
     * entirely from the delegate.
     */
    override fun isLogin(): Boolean {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "isLogin", arrayOf<String>(), "boolean")
        val ret = loginDelegate?.isLogin() ?: false
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "isLogin", arrayOf<String>(), "boolean")
        return ret
    }

    /**
     * Forwards to the three-argument overload with no panel callback.
     */
    override fun switchLogin(activity: Activity?, callback: ISwitchCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "switchLogin",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.ISwitchCallback"), "void")
        switchLogin(activity, callback, null)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "switchLogin",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.ISwitchCallback"), "void")
    }

    /**
     * Refreshes the login id, sets the UI flag to 1 and sends the switch-begin event, then rejects
     * with a toast and -109800 when no user is logged in and an activity was given. Otherwise it
     * records a passed check and obtains a device id with UI before asking the delegate to switch.
     */
    override fun switchLogin(activity: Activity?, callback: ISwitchCallback<UserInfoResult>?, panelCallback: IPanelCallback?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "switchLogin",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.ISwitchCallback",
                        "com.bytedance.ttgame.rocketapi.account.IPanelCallback"), "void")
        // The flag is read before it is overwritten, so the order of these calls matters. Example:
        // after a no-UI login the flag reads 0, so a new login id is set and the flag becomes 1;
        // if it reads -1, the login id is left as it is.
        if (ModuleManager.getService(IGameSdkConfigService::class.java)!!.getUiFlag() != -1) {
            ModuleManager.getService(IGameSdkConfigService::class.java)!!.setLoginId()
        }
        ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(1)

        ModuleManager.getService(IAppLogTransfer::class.java)!!.sendSwitchLoginBegin()

        if (!isLogin() && activity != null) {
            // The toast text is loaded from the main service's app context; if that service or its
            // context is missing, null is passed to Toast.makeText.
            val toastMsg = ModuleManager.getService(IMainInternalService::class.java)?.getAppContext()?.resources?.getString(R.string.gsdk_account_switch_login_toast_not_login)
            Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show()

            val userInfoResult = UserInfoResult()
            userInfoResult.gsdkError = GSDKError(-109800, "please login")
            callback?.onFailed(userInfoResult);

            // Records a failed check through IAppLogTransfer before returning; the passing case is
            // recorded just after this block.
            ModuleManager.getService(IAppLogTransfer::class.java)!!.sendSwitchLoginCheckResult(false)
            moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "switchLogin",
                    arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.ISwitchCallback",
                            "com.bytedance.ttgame.rocketapi.account.IPanelCallback"), "void")
            return;
        }
        ModuleManager.getService(IAppLogTransfer::class.java)!!.sendSwitchLoginCheckResult(true)

        // activity must be non-null by this point because it is asserted here; the switch itself
        // is only requested once a device id is available.
        getDeviceIdWithUI(activity!!, object : IInitDeviceIdCallbackWithUI {
            override fun onSuccess() {
                loginDelegate?.switchLogin(activity, callback, panelCallback)
            }

            override fun onPanelClosedByUser() {
                panelCallback?.OnPanelClosedByUser()
            }
        })

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "switchLogin",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.ISwitchCallback",
                        "com.bytedance.ttgame.rocketapi.account.IPanelCallback"), "void")
    }

    /**
     * No-UI login: refreshes the login id unless the flag reads -1, sets the flag to 0, sends the
     * login-call event and obtains the device id without any dialog. A device-id failure is
     * reported to callback as a new UserInfoResult carrying the mapped GSDKError, and the delegate
     * is then not called.
     */
    override fun loginNoUI(activity: Activity?, loginType: Int, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "loginNoUI",
                arrayOf("android.app.Activity", "int", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        if (ModuleManager.getService(IGameSdkConfigService::class.java)!!.getUiFlag() != -1) {
            ModuleManager.getService(IGameSdkConfigService::class.java)!!.setLoginId()
        }
        ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(0)

        AppLogEventUtils.sendLoginCall()

        getDeviceIdWithoutUI(object : IInitDeviceIdCallbackWithoutUI {
            override fun onSuccess() {
                if (isBsdkChannel()) {
                    AppLogEventUtils.sendBsdkLoginCall()
                }

                // Runs only after a device id has been found locally or fetched; a null delegate
                // means callback is never notified.
                loginDelegate?.loginWithoutUI(activity, loginType, callback)
            }

            // Nothing is reported when callback is null; otherwise the error from getDeviceIdError
            // is placed in a fresh result.
            override fun onFailure(gsdkError: GSDKError) {
                callback?.let {
                    val userInfoResult = UserInfoResult()
                    userInfoResult.gsdkError = gsdkError
                    callback.onFailed(userInfoResult)
                }
            }
        })

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "loginNoUI",
                arrayOf("android.app.Activity", "int", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Unlike the other no-UI login paths, this one does not wait for a device id: both login
     * events are sent and the delegate is called immediately on the calling thread.
     */
    override fun createVisitor(context: Activity?, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "createVisitor",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        if (ModuleManager.getService(IGameSdkConfigService::class.java)!!.getUiFlag() != -1) {
            ModuleManager.getService(IGameSdkConfigService::class.java)!!.setLoginId()
        }
        ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(0)

        AppLogEventUtils.sendLoginCall()

        if (isBsdkChannel()) {
            AppLogEventUtils.sendBsdkLoginCall()
        }

        loginDelegate?.createVisitor(context, callback)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "createVisitor",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * The delegate call is submitted as a task to the executor obtained with argument 3, and this
     * method records its monitor exit without waiting for it. Stored UserInfoData lists are
     * converted to ExtraData by dataAdapter for both success and failure.
     */
    override fun getHistoryAccount(callback: IAccountCallback<List<ExtraData>>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "getHistoryAccount",
                arrayOf("com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        // The main internal service is asserted non-null when the task is submitted, not when it
        // runs.
        ModuleManager.getService(IMainInternalService::class.java)!!.getExecutor(3).submit(object : Runnable {
            override fun run() {
                loginDelegate?.getHistoryAccounts(object : ICallback<MutableList<UserInfoData>> {
                    override fun onSuccess(t: MutableList<UserInfoData>?) {
                        callback?.onSuccess(dataAdapter(t))
                    }

                    override fun onFailed(t: MutableList<UserInfoData>?) {
                        callback?.onFailed(dataAdapter(t))
                    }
                })
            }
        })
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "getHistoryAccount",
                arrayOf("com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Builds one ExtraData per stored entry in the same order, copying each field across one by
     * one; a null list yields an empty list. Example: two entries where only the second has three
     * connect infos give two ExtraData, and only the second receives a bind list of three items.
     */
    private fun dataAdapter(datas: List<UserInfoData>?): List<ExtraData> {
        if (datas == null) {
            return emptyList()
        }
        val extraDatas = ArrayList<ExtraData>();
        for (i in datas.indices) {
            val extraData = ExtraData()
            val userInfoData = datas[i]
            extraData.setAvatarUrl(userInfoData.avatarUrl)
            extraData.setUserId(userInfoData.userId)
            extraData.setBound(userInfoData.isBound)
            extraData.setLoginTime(userInfoData.loginTime)
            extraData.setTtUserId(userInfoData.ttUserId)
            extraData.setNickname(userInfoData.nickname)
            extraData.setHasPwd(userInfoData.hasPwd)
            extraData.setToken(userInfoData.token)
            extraData.setVerified(userInfoData.isVerified)
            extraData.setUserType(userInfoData.userType)
            // An entry with no connect infos keeps ExtraData's default bind data instead of
            // receiving an empty list.
            if (userInfoData.connect_infos != null && !userInfoData.connect_infos.isEmpty()) {
                extraData.setI18nBindData(getI18nBindInfos(userInfoData.connect_infos))
            }
            extraDatas.add(extraData)
        }
        return extraDatas
    }

    /**
     * Maps each ConnectInfoData to an ExtraBindData, copying user_type, nickname and avatar_url
     * and moving puid into userId; a null or empty list returns null rather than an empty list.
     */
    private fun getI18nBindInfos(connectInfos: MutableList<ConnectInfoData>?): MutableList<ExtraBindData?>? {
        if (connectInfos == null || connectInfos.isEmpty()) {
            return null
        }
        val extraBindData = ArrayList<ExtraBindData?>()
        for (i in connectInfos.indices) {
            val bindData = ExtraBindData()
            bindData.user_type = connectInfos[i].user_type
            bindData.userId = connectInfos[i].puid
            bindData.nickname = connectInfos[i].nickname
            bindData.avatar_url = connectInfos[i].avatar_url
            extraBindData.add(bindData)
        }
        return extraBindData
    }


    /**
     * Receives SdkUserInfo events posted on EventBus once init has registered this service; with
     * EventBus's default thread mode it runs on the posting thread. Code 0 is passed to the
     * activation-code panel callback's onSuccess and any other code to its onFailed; with no
     * delegate or no panel callback the event is dropped.
     */
    @Subscribe
    fun onEvent(sdkUserInfo : SdkUserInfo) {
        if (sdkUserInfo.getCode() == 0) {
            loginDelegate?.getOpenActivateCodePanelCallback()?.onSuccess(sdkUserInfo)
        } else {
            loginDelegate?.getOpenActivateCodePanelCallback()?.onFailed(sdkUserInfo)
        }
    }

    /**
     * Removes the stored history entry for userId inside an executor task and forwards the
     * delegate's Boolean result to callback unchanged, including a null value.
     */
    override fun deleteHistoryAccount(userId: Long, callback: IAccountCallback<Boolean>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "deleteHistoryAccount",
                arrayOf("long", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        ModuleManager.getService(IMainInternalService::class.java)!!.getExecutor(3).submit(object : Runnable {
            override fun run() {
                loginDelegate?.deleteHistoryAccount(userId, object : ICallback<Boolean> {
                    override fun onSuccess(t: Boolean?) {
                        callback?.onSuccess(t)
                    }

                    override fun onFailed(t: Boolean?) {
                        callback?.onFailed(t)
                    }
                })
            }
        })
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "deleteHistoryAccount",
                arrayOf("long", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * The flag update and the switch both happen inside the submitted task rather than on the
     * calling thread, and no device-id step is taken. callback is asserted non-null only when the
     * delegate delivers a result.
     */
    override fun switchAccountNoUI(userId: Long, callback: ISwitchCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "switchAccountNoUI",
                arrayOf("long", "com.bytedance.ttgame.rocketapi.account.ISwitchCallback"), "void")
        ModuleManager.getService(IMainInternalService::class.java)!!.getExecutor(3).submit(object : Runnable {
            override fun run() {
                if (ModuleManager.getService(IGameSdkConfigService::class.java)!!.getUiFlag() != -1) {
                    ModuleManager.getService(IGameSdkConfigService::class.java)!!.setLoginId()
                }
                ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(0)

                loginDelegate?.switchAccount(userId, object : IAccountCallback<UserInfoResult> {
                    override fun onSuccess(result: UserInfoResult?) {
                        callback!!.onSuccess(result)
                    }

                    override fun onFailed(result: UserInfoResult?) {
                        callback!!.onFailed(result)
                    }
                })
            }
        })
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "switchAccountNoUI",
                arrayOf("long", "com.bytedance.ttgame.rocketapi.account.ISwitchCallback"), "void")
    }

    /**
     * Asks the delegate whether a stored session allows automatic login; false when there is no
     * delegate. login uses this to decide whether its duplicate-login check applies.
     */
    override fun isCanAutoLoginNoUI(): Boolean {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "isCanAutoLoginNoUI", arrayOf<String>(), "boolean")
        val ret = loginDelegate?.isAutoLogin() ?: false
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "isCanAutoLoginNoUI", arrayOf<String>(), "boolean")
        return ret
    }

    /**
     * Flag update, login-call event, device-id lookup and delegate call all run inside one
     * submitted executor task, so this method records its monitor exit without waiting for any of
     * them. Device-id failures reach callback as a UserInfoResult with the mapped error.
     */
    override fun autoLoginNoUI(callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "autoLoginNoUI",
                arrayOf("com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        ModuleManager.getService(IMainInternalService::class.java)!!.getExecutor(3).submit(object : Runnable {
            override fun run() {
                if (ModuleManager.getService(IGameSdkConfigService::class.java)!!.getUiFlag() != -1) {
                    ModuleManager.getService(IGameSdkConfigService::class.java)!!.setLoginId()
                }
                ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(0)

                AppLogEventUtils.sendLoginCall()

                // Runs inside the executor task, so a remote device-id fetch started here is begun
                // from that task's thread.
                getDeviceIdWithoutUI(object : IInitDeviceIdCallbackWithoutUI {
                    override fun onSuccess() {
                        if (isBsdkChannel()) {
                            AppLogEventUtils.sendBsdkLoginCall()
                        }

                        loginDelegate?.autoLoginWithoutUI(callback)
                    }

                    override fun onFailure(gsdkError: GSDKError) {
                        callback?.let {
                            val userInfoResult = UserInfoResult()
                            userInfoResult.gsdkError = gsdkError
                            callback.onFailed(userInfoResult)
                        }
                    }
                })
            }
        })
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "autoLoginNoUI",
                arrayOf("com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Like autoLoginNoUI but it leaves the UI flag and login id untouched. Device-id failures are
     * wrapped in a PeerNetworkUserInfoResult because that is the result type this callback
     * accepts.
     */
    override fun autoLoginWithPoorNetwork(activity: Activity?, callback: IAccountCallback<PeerNetworkUserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "autoLoginWithPoorNetwork",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        ModuleManager.getService(IMainInternalService::class.java)!!.getExecutor(3).submit(object : Runnable {
            override fun run() {
                AppLogEventUtils.sendLoginCall()

                getDeviceIdWithoutUI(object : IInitDeviceIdCallbackWithoutUI {
                    override fun onSuccess() {
                        if (isBsdkChannel()) {
                            AppLogEventUtils.sendBsdkLoginCall()
                        }

                        // The activity is passed through as given, possibly null.
                        loginDelegate?.autoLoginWithPoorNetwork(activity, callback)
                    }

                    override fun onFailure(gsdkError: GSDKError) {
                        callback?.let {
                            val userInfoResult = PeerNetworkUserInfoResult()
                            userInfoResult.gsdkError = gsdkError
                            callback.onFailed(userInfoResult)
                        }
                    }
                })
            }
        })

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "autoLoginWithPoorNetwork",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Rejects with -109800 when no user is logged in and an activity was given; otherwise calls
     * the delegate's authBind with null as the extra parameter string. emailBindNoUI uses the same
     * delegate method with JSON parameters.
     */
    override fun authBindNoUI(context: Activity?, type: Int, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "authBindNoUI",
                arrayOf("android.app.Activity", "int", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        if (!isLogin() && context != null) {
            val userInfoResult = UserInfoResult()
            userInfoResult.gsdkError = GSDKError(-109800, "please login")
            callback?.onFailed(userInfoResult);
            moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "authBindNoUI",
                    arrayOf("android.app.Activity", "int", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
            return;
        }

        loginDelegate?.authBind(context, type, null, callback)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "authBindNoUI",
                arrayOf("android.app.Activity", "int", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Same sequence as autoLoginNoUI inside one executor task, ending in the delegate's
     * lastAccountLogin; device-id failures reach callback as a UserInfoResult carrying the mapped
     * error.
     */
    override fun lastAccountLogin(callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "lastAccountLogin",
                arrayOf("com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        ModuleManager.getService(IMainInternalService::class.java)!!.getExecutor(3).submit(object : Runnable {
            override fun run() {
                if (ModuleManager.getService(IGameSdkConfigService::class.java)!!.getUiFlag() != -1) {
                    ModuleManager.getService(IGameSdkConfigService::class.java)!!.setLoginId()
                }
                ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(0)

                AppLogEventUtils.sendLoginCall()

                getDeviceIdWithoutUI(object : IInitDeviceIdCallbackWithoutUI {
                    override fun onSuccess() {
                        if (isBsdkChannel()) {
                            AppLogEventUtils.sendBsdkLoginCall()
                        }

                        loginDelegate?.lastAccountLogin(callback)
                    }

                    override fun onFailure(gsdkError: GSDKError) {
                        callback?.let {
                            val userInfoResult = UserInfoResult()
                            userInfoResult.gsdkError = gsdkError
                            callback.onFailed(userInfoResult)
                        }
                    }
                })
            }
        })
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "lastAccountLogin",
                arrayOf("com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Passed straight to the delegate with no login check, device-id step, event or flag change.
     */
    override fun connectAccount(activity: Activity?, authType: Int, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "connectAccount",
                arrayOf("android.app.Activity", "int", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        loginDelegate?.connectAccount(activity, authType, callback)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "connectAccount",
                arrayOf("android.app.Activity", "int", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Rejects with -109800 when no user is logged in and an activity was given; otherwise asks the
     * delegate to unbind the given type and lets it report the result.
     */
    override fun unBindNoUI(context: Activity?, type: Int, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "unBindNoUI",
                arrayOf("android.app.Activity", "int", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        if (!isLogin() && context != null) {
            val userInfoResult = UserInfoResult()
            userInfoResult.gsdkError = GSDKError(-109800, "please login")
            callback?.onFailed(userInfoResult);
            moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "unBindNoUI",
                    arrayOf("android.app.Activity", "int", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
            return;
        }

        loginDelegate?.unBind(context, type, callback)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "unBindNoUI",
                arrayOf("android.app.Activity", "int", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Submits the delegate call to the executor and returns; no login check, device-id step or
     * flag change is done in this class.
     */
    override fun createSuccessionCode(
        input: String?,
        callback: IAccountCallback<SuccessionCodeResult>?
    ) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "createSuccessionCode",
                arrayOf("java.lang.String", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        ModuleManager.getService(IMainInternalService::class.java)!!.getExecutor(3).submit(object : Runnable {
            override fun run() {
                loginDelegate?.createSuccessionCode(input, callback)
            }
        })
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "createSuccessionCode",
                arrayOf("java.lang.String", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Follows the lastAccountLogin pattern inside one executor task, then passes the activity and
     * the succession code info to the delegate once a device id is available.
     */
    override fun loginNoUIWithSuccessionCode(
        activity: Activity?,
        info: SuccessionCodeInfo?,
        callback: IAccountCallback<UserInfoResult>?
    ) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "loginNoUIWithSuccessionCode",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.SuccessionCodeInfo",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        ModuleManager.getService(IMainInternalService::class.java)!!.getExecutor(3).submit(object : Runnable {
            override fun run() {
                if (ModuleManager.getService(IGameSdkConfigService::class.java)!!.getUiFlag() != -1) {
                    ModuleManager.getService(IGameSdkConfigService::class.java)!!.setLoginId()
                }
                ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(0)

                AppLogEventUtils.sendLoginCall()

                getDeviceIdWithoutUI(object : IInitDeviceIdCallbackWithoutUI {
                    override fun onSuccess() {
                        if (isBsdkChannel()) {
                            AppLogEventUtils.sendBsdkLoginCall()
                        }

                        loginDelegate?.loginNoUIWithSuccessionCode(activity, info, callback)
                    }

                    override fun onFailure(gsdkError: GSDKError) {
                        callback?.let {
                            val userInfoResult = UserInfoResult()
                            userInfoResult.gsdkError = gsdkError
                            callback.onFailed(userInfoResult)
                        }
                    }
                })
            }
        })
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "loginNoUIWithSuccessionCode",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.SuccessionCodeInfo",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Submits the query to the executor; the result reaches callback only through the delegate.
     */
    override fun querySuccessionCode(callback: IAccountCallback<SuccessionCodeResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "querySuccessionCode",
                arrayOf("com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        ModuleManager.getService(IMainInternalService::class.java)!!.getExecutor(3).submit(object : Runnable {
            override fun run() {
                loginDelegate?.querySuccessionCode(callback)
            }
        })
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "querySuccessionCode",
                arrayOf("com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Submits the change to the executor with the activity and new input passed through unchanged.
     */
    override fun changeSuccessionCode(
        activity: Activity?,
        input: String?,
        callback: IAccountCallback<SuccessionCodeResult>?
    ) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "changeSuccessionCode",
                arrayOf("android.app.Activity", "java.lang.String",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        ModuleManager.getService(IMainInternalService::class.java)!!.getExecutor(3).submit(object : Runnable {
            override fun run() {
                loginDelegate?.changeSuccessionCode(activity, input, callback)
            }
        })
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "changeSuccessionCode",
                arrayOf("android.app.Activity", "java.lang.String",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Forwarded without a login check; type and force reach the delegate unchanged.
     */
    override fun forceRebindNoUI(context: Activity?, type: Int, force: Int, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "forceRebindNoUI",
                arrayOf("android.app.Activity", "int", "int",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        loginDelegate?.forceRebindNoUI(context, type, force, callback)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "forceRebindNoUI",
                arrayOf("android.app.Activity", "int", "int",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    override fun initOnHomeActivity(activity: Context?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "initOnHomeActivity",
                arrayOf("android.content.Context"), "void")

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "initOnHomeActivity",
                arrayOf("android.content.Context"), "void")
    }

    /**
     * Forwards the flag to the delegate; it has no effect when the delegate has not been created.
     */
    override fun setupFacebookAutoEnabled(autoEnabled: Boolean) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "setupFacebookAutoEnabled",
                arrayOf("boolean"), "void")
        loginDelegate?.setupFacebookAutoEnabled(autoEnabled)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "setupFacebookAutoEnabled",
                arrayOf("boolean"), "void")
    }

    /**
     * Runs the verification inside an executor task; no device-id step is taken first.
     */
    override fun verifyActivationCodeWithoutUI(code: String?, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "verifyActivationCodeWithoutUI",
                arrayOf("java.lang.String", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
        ModuleManager.getService(IMainInternalService::class.java)!!.getExecutor(3).submit(object : Runnable {
            override fun run() {
                loginDelegate?.verifyActivationCodeWithoutUI(code, callback)
            }
        })
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "verifyActivationCodeWithoutUI",
                arrayOf("java.lang.String", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Requires a logged-in user and fails with -109800 otherwise. It builds a new Retrofit client
     * for the SDK server URL, creates the LoginApi proxy, and enqueues a request carrying the
     * config service's access token and userId; Retrofit's enqueue delivers the response
     * asynchronously to SdkOpenIdCallback, which wraps the caller's callback.
     */
    override fun querySdkOpenIdWithUserId(userId: Long, callback: QuerySdkOpenIdCallback?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "querySdkOpenIdWithUserId",
                arrayOf("long", "com.bytedance.ttgame.rocketapi.callback.QuerySdkOpenIdCallback"), "void")

        if (!isLogin()) {
            val error = GSDKError(-109800, "please login")
            callback?.onFailed(error);
            moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "querySdkOpenIdWithUserId",
                    arrayOf("long", "com.bytedance.ttgame.rocketapi.callback.QuerySdkOpenIdCallback"), "void")
            return;
        }

        // A fresh Retrofit instance is created on every call, so no client is held by this service
        // between queries.
        val loginApi = ModuleManager.getService(IRetrofitService::class.java)!!
                .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL).create(LoginApi::class.java)

        loginApi
                .querySdkOpenIdByUserId(
                        true,
                        ModuleManager.getService(IGameSdkConfigService::class.java)!!.getAccessToken(),
                        userId
                )
                .enqueue(SdkOpenIdCallback(callback))

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "querySdkOpenIdWithUserId",
                arrayOf("long", "com.bytedance.ttgame.rocketapi.callback.QuerySdkOpenIdCallback"), "void")
    }

    /**
     * Answered entirely by AccountLoader's static accessor; the activity argument is not passed
     * on.
     */
    override fun getLatestUserInfo(activity: Activity?, callback: ILoginInfoCallback?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "getLatestUserInfo",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.ILoginInfoCallback"), "void")
        AccountLoader.getLatestUserInfo(callback)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "getLatestUserInfo",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.ILoginInfoCallback"), "void")
    }

    /**
     * Returns false when the age-gate service is not registered.
     */
    override fun queryAgeGateStatus(): Boolean {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "queryAgeGateStatus", arrayOf<String>(), "boolean")

        val result = ModuleManager.getService(IAgeGateService::class.java)?.queryAgeGateStatus() ?: false

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "queryAgeGateStatus", arrayOf<String>(), "boolean")

        return result
    }

    /**
     * Once a device id is available, the token is verified by LoginRequestUtil. Only when
     * verification succeeds does the delegate log in, and it receives null in place of the
     * activity; verification failures pass their own UserInfoResult to callback unchanged. This
     * path sets no UI flag and sends no login event.
     */
    override fun loginWithToken(activity: Activity?, loginType: Int, token: String?, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "loginWithToken",
                arrayOf("android.app.Activity", "int", "java.lang.String",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")

        getDeviceIdWithoutUI(object : IInitDeviceIdCallbackWithoutUI {
            override fun onSuccess() {
                LoginRequestUtil.requestLoginWithToken(token, object : LoginRequestUtil.ILoginVerifyByToken {
                    override fun onSuccess() {
                        loginDelegate?.loginWithToken(null, callback)
                    }

                    override fun onFailed(userInfoResult: UserInfoResult) {
                        callback?.onFailed(userInfoResult)
                    }
                })
            }

            // Device-id failures are reported before any token verification is attempted.
            override fun onFailure(gsdkError: GSDKError) {
                callback?.let {
                    val userInfoResult = UserInfoResult()
                    userInfoResult.gsdkError = gsdkError
                    callback.onFailed(userInfoResult)
                }
            }
        })

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "loginWithToken",
                arrayOf("android.app.Activity", "int", "java.lang.String",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Returns false when the cloud-game service was not found at construction.
     */
    override fun isCloudRuntime(): Boolean {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "isCloudRuntime", arrayOf<String>(), "boolean")
        val result = mCloudGameMgr?.isCloudRuntime() ?: false
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "isCloudRuntime", arrayOf<String>(), "boolean")
        return result
    }

    /**
     * Has no effect when the age-gate service is not registered.
     */
    override fun modifyAgeGateStatus(status: Boolean) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "modifyAgeGateStatus", arrayOf("boolean"), "void")

        ModuleManager.getService(IAgeGateService::class.java)?.modifyAgeGateStatus(status)

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "modifyAgeGateStatus", arrayOf("boolean"), "void")
    }

    /**
     * The caller's callback is wrapped by AgeGateResultCallback; when the age-gate service is
     * missing, the callback is never notified.
     */
    override fun judgeAgeGate(callback: IAccountCallback<AgeGateResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "judgeAgeGate",
                arrayOf("com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")

        ModuleManager.getService(IAgeGateService::class.java)?.judgeAgeGate(AgeGateResultCallback(callback))

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "judgeAgeGate",
                arrayOf("com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * The caller's callback is wrapped by AgeGateCallbackAdapter; when the age-gate service is
     * missing, nothing is shown and no callback fires.
     */
    override fun ageGate(activity: Activity?, callback: IAgeGateCallback?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "ageGate",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAgeGateCallback"), "void")

        ModuleManager.getService(IAgeGateService::class.java)?.ageGate(activity, AgeGateCallbackAdapter(callback))

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "ageGate",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAgeGateCallback"), "void")
    }

    /**
     * Returns a UserInfoContext only when the adapter exists and isTTSdkAccount returns true; a
     * null adapter or false yields an EmptyUserInfoContext.
     */
    override fun fetchBsdkUserInfoContext(): BsdkUserInfoContext {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "fetchBsdkUserInfoContext", arrayOf<String>(),
                "com.bytedance.ttgame.rocketapi.account.BsdkUserInfoContext")

        val context = if (realChannelAccount?.isTTSdkAccount() == true) UserInfoContext() else EmptyUserInfoContext()

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "fetchBsdkUserInfoContext", arrayOf<String>(),
                "com.bytedance.ttgame.rocketapi.account.BsdkUserInfoContext")

        return context
    }

    /**
     * When the stored login flag says no account is logged in, a new empty LatestUserInfo is
     * returned even if a stored record exists; otherwise the stored record is returned, or an
     * empty one when none is stored. The debug log calls isLogin, which adds its own monitor enter
     * and exit pair inside this one.
     */
    override fun getLatestUserInfoSync(): LatestUserInfo {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "getLatestUserInfoSync", arrayOf<String>(),
                "com.bytedance.ttgame.rocketapi.account.LatestUserInfo")

        val result = if (!LatestLoginInfoManager.getGsdkAccountIsLogin())
            LatestUserInfo() else (LatestLoginInfoManager.getLatestUserInfo() ?: LatestUserInfo())

        LoginLogger.d(TAG, "getLatestUserInfoSync -> isLogin:${isLogin()} result: ${result}")
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "getLatestUserInfoSync", arrayOf<String>(),
                "com.bytedance.ttgame.rocketapi.account.LatestUserInfo")

        return result
    }

    /**
     * Forwarded to the delegate; the callback is never notified when the delegate is null.
     */
    override fun releaseGuest(iCallback: ICallback<ReleaseResult>) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "releaseGuest",
                arrayOf("com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
        loginDelegate?.releaseGuest(iCallback)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "releaseGuest",
                arrayOf("com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
    }

    /**
     * Sends interface statistics before querying the cookie service. The statistics call asserts
     * the main service exists, so it throws when that service is missing even though a missing
     * cookie service is merely skipped.
     */
    override fun queryCookieSwitchStatus(result: ICallback<CookieResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "queryCookieSwitchStatus",
                arrayOf("com.bytedance.ttgame.framework.module.callback.ICallback"), "void")

        ModuleManager.getService(IMainInternalService::class.java)!!.sendItfStatistics("queryCookieSwitchStatusInterface", null)
        ModuleManager.getService(ICookieService::class.java)?.queryCookieSwitchStatus(CookieResultCallback(result))

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "queryCookieSwitchStatus",
                arrayOf("com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
    }

    /**
     * The statistics payload carries the requested status. The result is adapted by
     * ComplianceCookieCallback, a different adapter from the CookieResultCallback used by
     * queryCookieSwitchStatus.
     */
    override fun modifyCookieSwitchStatus(status: Boolean, result: ICallback<CookieResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "modifyCookieSwitchStatus",
                arrayOf("boolean", "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")

        ModuleManager.getService(IMainInternalService::class.java)!!.sendItfStatistics("modifyCookieSwitchStatusInterface", mapOf("status" to status))
        ModuleManager.getService(ICookieService::class.java)?.modifyCookieSwitchStatus(status, ComplianceCookieCallback(result))

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "modifyCookieSwitchStatus",
                arrayOf("boolean", "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
    }

    /**
     * Forwarded to the delegate without a login check or device-id step.
     */
    override fun createAccountCode(accountPassword: String?, callback: ICallback<AccountCodeResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "createAccountCode",
                arrayOf("java.lang.String", "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
        loginDelegate?.createAccountCode(accountPassword, callback)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "createAccountCode",
                arrayOf("java.lang.String", "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
    }

    /**
     * Waits for a device id, then hands the login to the cloud-game service; when that service is
     * absent, a successful device-id step calls nothing back.
     */
    override fun cloudGameLogin(activity: Activity?, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "cloudGameLogin",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")

        getDeviceIdWithoutUI(object : IInitDeviceIdCallbackWithoutUI {
            override fun onSuccess() {
                mCloudGameMgr?.cloudGameLogin(activity, callback)
            }

            override fun onFailure(gsdkError: GSDKError) {
                callback?.let {
                    val userInfoResult = UserInfoResult()
                    userInfoResult.gsdkError = gsdkError
                    callback.onFailed(userInfoResult)
                }
            }
        })

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "cloudGameLogin",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Forwarded to the delegate with no checks in this class.
     */
    override fun queryAccountCode(callback: ICallback<AccountCodeResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "queryAccountCode",
                arrayOf("com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
        loginDelegate?.queryAccountCode(callback)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "queryAccountCode",
                arrayOf("com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
    }

    /**
     * Both passwords are passed to the delegate unchanged, with no login check here.
     */
    override fun modifyAccountPassword(activity: Activity, oldAccountPassword: String?, newAccountPassword: String?, callback: ICallback<AccountCodeResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "modifyAccountPassword",
                arrayOf("android.app.Activity", "java.lang.String", "java.lang.String",
                        "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
        loginDelegate?.modifyAccountPassword(activity, oldAccountPassword, newAccountPassword, callback)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "modifyAccountPassword",
                arrayOf("android.app.Activity", "java.lang.String", "java.lang.String",
                        "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
    }

    /**
     * Follows the loginNoUI pattern on the calling thread: refreshes the login id unless the flag
     * reads -1, sets it to 0, sends the login event and waits for a device id before the delegate
     * logs in with the account code and password.
     */
    override fun accountCodeLogin(activity: Activity, accountCode: String?, accountPassword: String?, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "accountCodeLogin",
                arrayOf("android.app.Activity", "java.lang.String", "java.lang.String",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")

        if (ModuleManager.getService(IGameSdkConfigService::class.java)!!.getUiFlag() != -1) {
            ModuleManager.getService(IGameSdkConfigService::class.java)!!.setLoginId()
        }
        ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(0)

        AppLogEventUtils.sendLoginCall()

        getDeviceIdWithoutUI(object : IInitDeviceIdCallbackWithoutUI {
            override fun onSuccess() {
                if (isBsdkChannel()) {
                    AppLogEventUtils.sendBsdkLoginCall()
                }

                loginDelegate?.accountCodeLogin(activity, accountCode, accountPassword, callback)
            }

            override fun onFailure(gsdkError: GSDKError) {
                callback?.let {
                    val userInfoResult = UserInfoResult()
                    userInfoResult.gsdkError = gsdkError
                    callback.onFailed(userInfoResult)
                }
            }
        })

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "accountCodeLogin",
                arrayOf("android.app.Activity", "java.lang.String", "java.lang.String",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Follows the loginNoUI pattern, but the delegate receives a wrapper that records
     * is_auto_login as true on success and false on every failure, in both cases before the caller
     * is notified. This differs from login, which notifies the caller first and may keep the
     * preference.
     */
    override fun emailLogin(activity: Activity?, email: String?, password: String?, callback: IAccountCallback<UserInfoResult>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "emailLogin",
                arrayOf("android.app.Activity", "java.lang.String", "java.lang.String",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")

        if (ModuleManager.getService(IGameSdkConfigService::class.java)!!.getUiFlag() != -1) {
            ModuleManager.getService(IGameSdkConfigService::class.java)!!.setLoginId()
        }
        ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(0)

        AppLogEventUtils.sendLoginCall()

        getDeviceIdWithoutUI(object : IInitDeviceIdCallbackWithoutUI {
            override fun onSuccess() {
                if (isBsdkChannel()) {
                    AppLogEventUtils.sendBsdkLoginCall()
                }

                val accountCallback = object : IAccountCallback<UserInfoResult> {
                    override fun onSuccess(p0: UserInfoResult?) {
                        // Written through the main service's app context; if that service is
                        // missing, SpUtil receives a null context.
                        SpUtil.setSharedPreferences("is_auto_login", true, ModuleManager.getService(IMainInternalService::class.java)?.getAppContext())

                        callback?.onSuccess(p0);
                    }

                    override fun onFailed(p0: UserInfoResult?) {
                        SpUtil.setSharedPreferences("is_auto_login", false, ModuleManager.getService(IMainInternalService::class.java)?.getAppContext())

                        callback?.onFailed(p0);
                    }
                }

                loginDelegate?.emailLogin(activity, email, password, accountCallback)
            }

            override fun onFailure(gsdkError: GSDKError) {
                callback?.let {
                    val userInfoResult = UserInfoResult()
                    userInfoResult.gsdkError = gsdkError
                    callback.onFailed(userInfoResult)
                }
            }
        })

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "emailLogin",
                arrayOf("android.app.Activity", "java.lang.String", "java.lang.String",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Sets the UI flag to 0 without refreshing the login id, then forwards email and emailType to
     * the delegate unchanged.
     */
    override fun emailSendCode(activity: Activity?, email: String?, emailType: Int, callback: ICallback<GSDKError>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "emailSendCode",
                arrayOf("android.app.Activity", "java.lang.String", "int",
                        "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")

        ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(0)
        loginDelegate?.emailSendCode(activity, email, emailType, callback)

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "emailSendCode",
                arrayOf("android.app.Activity", "java.lang.String", "int",
                        "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
    }

    /**
     * Sets the UI flag to 0 without refreshing the login id. Any emailType other than the two
     * handled values does nothing further, and callback is never notified in that case.
     */
    override fun emailSetPassword(activity: Activity?, emailType: Int, email: String?, code: String?, emailPwd: String?, callback: ICallback<GSDKError>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "emailSetPassword",
                arrayOf("android.app.Activity", "int", "java.lang.String", "java.lang.String", "java.lang.String",
                        "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")

        ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(0)

        // 1: register a new account, 2: reset the password
        if (emailType == 1) {
            loginDelegate?.emailRegisterAccount(activity, email, code, emailPwd, callback)
        } else if (emailType == 2) {
            loginDelegate?.emailResetPassword(activity, email, code, emailPwd, callback)
        }

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "emailSetPassword",
                arrayOf("android.app.Activity", "int", "java.lang.String", "java.lang.String", "java.lang.String",
                        "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
    }

    /**
     * Hands the action object to the channel adapter unchanged; it does nothing when no adapter
     * was loaded.
     */
    override fun generalAction(action: JSONObject?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "generalAction",
                arrayOf("org.json.JSONObject"), "void")
        realChannelAccount?.generalAction(action)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "generalAction",
                arrayOf("org.json.JSONObject"), "void")
    }

    /**
     * Wraps the caller's JSON callback in ChannelJsonCallback before registering it with the
     * adapter; with no adapter the registration is dropped.
     */
    override fun registerGeneralCallback(callback: ICallback<JSONObject>?) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "registerGeneralCallback",
                arrayOf("com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
        realChannelAccount?.registerGeneralCallback(ChannelJsonCallback(callback))
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "registerGeneralCallback",
                arrayOf("com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
    }

    /**
     * Forwards the request code, result code and intent to the channel adapter unchanged; with no
     * adapter the result is ignored.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "onActivityResult",
                arrayOf("int", "int", "android.content.Intent"), "void")
        realChannelAccount?.onActivityResult(requestCode, resultCode, data)
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "onActivityResult",
                arrayOf("int", "int", "android.content.Intent"), "void")
    }

    /**
     * Defaults to true when no adapter was loaded; otherwise reports what isTTSdkAccount returns.
     */
    override fun isBsdkAccount(): Boolean {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "isBsdkAccount", arrayOf<String>(), "boolean")
        val isBsdkAccount = realChannelAccount?.isTTSdkAccount() ?: true
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "isBsdkAccount", arrayOf<String>(), "boolean")
        return isBsdkAccount
    }

    /**
     * Defaults to true when the pay service is not registered.
     */
    override fun isBsdkPay(): Boolean {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "isBsdkPay", arrayOf<String>(), "boolean")
        val isBsdkPay = ModuleManager.getService(IPayService::class.java)?.isBsdkPay() ?: true
        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "isBsdkPay", arrayOf<String>(), "boolean")
        return isBsdkPay
    }

    /**
     * Sets UI flag 0 and sends statistics before the login check, so both happen even when the
     * call is rejected with -109800. For a logged-in user, the email and password travel as a JSON
     * string to the delegate's authBind.
     */
    override fun emailBindNoUI(
        context: Activity,
        email: String?,
        password: String?,
        callback: IAccountCallback<UserInfoResult>?
    ) {
        moduleApiMonitor.onApiEnter(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "emailBindNoUI",
                arrayOf("android.app.Activity", "java.lang.String", "java.lang.String",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")

        ModuleManager.getService(IGameSdkConfigService::class.java)!!.setUiFlag(0)
        ModuleManager.getService(IMainInternalService::class.java)!!.sendItfStatistics("emailBindNoUIInterface", null)

        if (!isLogin()) {
            val userInfoResult = UserInfoResult()
            userInfoResult.gsdkError = GSDKError(-109800, "please login")
            callback?.onFailed(userInfoResult);
            moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "emailBindNoUI",
                    arrayOf("android.app.Activity", "java.lang.String", "java.lang.String",
                            "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
            return;
        }

        // org.json's put removes a key when its value is null, so a null email gives
        // {"email_password":"p"} rather than an email key holding null.
        val params = JSONObject().apply {
            put("email", email)
            put("email_password", password)
        }

        // 17 is the email bind type
        loginDelegate?.authBind(context, 17, params.toString(), callback)

        moduleApiMonitor.onApiExit(MODULE_NAME, INTERFACE_NAME, IMPL_NAME, "emailBindNoUI",
                arrayOf("android.app.Activity", "java.lang.String", "java.lang.String",
                        "com.bytedance.ttgame.rocketapi.account.IAccountCallback"), "void")
    }

    /**
     * Allows only one UI device-id fetch at a time. A call made while mDidIsLoading is true
     * returns immediately and its callback is never invoked, so only the first caller's flow
     * continues.
     */
    private fun getDeviceIdWithUI(activity: Activity, callback: IInitDeviceIdCallbackWithUI) {
        LoginLogger.d(TAG_INIT, "getDeviceIdWithUI start")
        if (mDidIsLoading) {
            LoginLogger.d(TAG_INIT, "getDeviceIdWithUI is duplicate and blocked")
            return
        }
        mDidIsLoading = true;
        getDeviceIdWithUIReally(activity, callback)
    }

    /**
     * Takes the local device id when it is not blank and reports success at once. Otherwise it
     * shows the loading dialog, fetches device info remotely with the cached timeout and, on
     * failure, shows a retry dialog whose retry button calls this method again while mDidIsLoading
     * stays set.
     */
    private fun getDeviceIdWithUIReally(activity: Activity, callback: IInitDeviceIdCallbackWithUI) {
        AppLogEventUtils.sendLoginAccountInitStart()
        // Start time for the durations sent with the init success and failure events, measured in
        // milliseconds from this attempt.
        val curTime = System.currentTimeMillis()
        // A missing core service, a null id or an id made only of whitespace all fall through to
        // the remote fetch below.
        ModuleManager.getService(ICoreInternalService::class.java)?.getDeviceId()?.let { did ->
            if (did.isNotBlank()) {
                AppLogEventUtils.sendLoginAccountInitSuccess("local", System.currentTimeMillis() - curTime)
                LoginLogger.d(TAG_INIT, "getDeviceIdWithUI succeed by local")
                mDidIsLoading = false
                callback.onSuccess()
                return;
            }
        }

        // Shown only on the remote path; the local path never touches the dialog.
        showLoading(activity)

        // Reading the lazy property here makes the first remote fetch load the timeout from
        // InitTimeoutProvider.
        val timeout = gsdkAccountInitTimeout
        Rocket.getInstance().fetchDeviceInfo(
            timeout,
            object : GSDKDeviceInfoUpdateCallback {
                // The returned did and iid are not read here; the callback learns only that the
                // fetch succeeded, after the dialog has been asked to close.
                override fun onSuccess(did: String?, iid: String?) {
                    dismissLoading(activity);

                    AppLogEventUtils.sendLoginAccountInitSuccess("remote", System.currentTimeMillis() - curTime)
                    LoginLogger.d(TAG_INIT, "getDeviceIdWithUI succeed by remote")

                    mDidIsLoading = false
                    callback.onSuccess()
                }

                // The loading dialog is dismissed before the retry dialog is built, and the guard
                // is left set so other UI login calls stay blocked while the user decides.
                override fun onFail(errorCode: Int, errorMsg: String?) {
                    dismissLoading(activity);

                    val initException = getDeviceIdError(errorCode, errorMsg);
                    AppLogEventUtils.sendLoginAccountInitFail(initException, System.currentTimeMillis() - curTime)
                    LoginLogger.d(TAG_INIT, "getDeviceIdWithUI succeed by failed: $initException")

                    // The dialog message is the mapped error's message; the button labels come
                    // from the app context and are null when it is unavailable.
                    val dialog = BaseDialogCancelable(activity, true)
                    dialog.show(initException.message,
                            ModuleManager.getAppContext()?.getString(R.string.gsdk_account_device_register_retry_dialog_btn_ok),
                            ModuleManager.getAppContext()?.getString(R.string.gsdk_account_device_register_retry_dialog_btn_cancel),
                            object : OnClickListener {
                                // A retry is a fresh attempt with a new start time, so the
                                // duration reported for it covers only that attempt; it shows the
                                // loading dialog again if the local id is still blank.
                                override fun onClicked() {
                                    LoginLogger.d(TAG_INIT, "getDeviceIdWithUI retry button was clicked")
                                    getDeviceIdWithUIReally(activity, callback)
                                }
                            },
                            object : OnClickListener {
                                // Cancel is the only way out of the failure path: it clears the
                                // guard so a later call can fetch again, and reports a closed
                                // panel rather than an error.
                                override fun onClicked() {
                                    LoginLogger.d(TAG_INIT, "getDeviceIdWithUI cancel button was clicked")
                                    mDidIsLoading = false
                                    callback.onPanelClosedByUser()
                                }
                            }
                    )
                }
            }
        );
    }


    /**
     * Same local-then-remote lookup as the UI version, but with no loading dialog, no retry prompt
     * and no overlap guard, so concurrent callers each start their own fetch. A remote failure is
     * mapped by getDeviceIdError and passed to onFailure.
     */
    private fun getDeviceIdWithoutUI(callback: IInitDeviceIdCallbackWithoutUI) {
        AppLogEventUtils.sendLoginAccountInitStart()
        LoginLogger.d(TAG_INIT, "getDeviceIdWithoutUI start")

        val curTime = System.currentTimeMillis()

        ModuleManager.getService(ICoreInternalService::class.java)?.getDeviceId()?.let { did ->
            if (did.isNotBlank()) {
                AppLogEventUtils.sendLoginAccountInitSuccess("local", System.currentTimeMillis() - curTime)
                LoginLogger.d(TAG_INIT, "getDeviceIdWithoutUI succeed by local")
                callback.onSuccess()
                return;
            }
        }

        val timeout = gsdkAccountInitTimeout
        Rocket.getInstance().fetchDeviceInfo(
            timeout,
            object : GSDKDeviceInfoUpdateCallback {
                override fun onSuccess(did: String?, iid: String?) {
                    AppLogEventUtils.sendLoginAccountInitSuccess("remote", System.currentTimeMillis() - curTime)
                    LoginLogger.d(TAG_INIT, "getDeviceIdWithoutUI succeed by remote")
                    callback.onSuccess()
                }

                override fun onFail(errorCode: Int, errorMsg: String?) {
                    val initException = getDeviceIdError(errorCode, errorMsg);
                    AppLogEventUtils.sendLoginAccountInitFail(initException, System.currentTimeMillis() - curTime)
                    LoginLogger.d(TAG_INIT, "getDeviceIdWithoutUI failed: $initException")
                    callback.onFailure(initException)
                }
            }
        );
     }


    /**
     * Every failure gets top-level code -105026; only the message differs, chosen from string
     * resources by the remote error code, and the remote code and message are passed as the third
     * and fourth arguments. Example: errorCode -902002 with message m gives GSDKError(-105026,
     * time-out text, -902002, m); an unlisted code such as -1 gets the generic failure text.
     */
    private fun getDeviceIdError(errorCode: Int, errorMsg: String?): GSDKError {
        return when (errorCode) {
            -902002 ->
                GSDKError(-105026,
                        ModuleManager.getAppContext()?.getString(
                                R.string.gsdk_account_device_register_time_out
                        ),
                        errorCode,
                        errorMsg)

            -902004 ->
                GSDKError(-105026,
                        ModuleManager.getAppContext()?.getString(
                                R.string.gsdk_account_device_register_not_configured
                        ),
                        errorCode,
                        errorMsg)

            else ->
                GSDKError(-105026,
                        ModuleManager.getAppContext()?.getString(
                                R.string.gsdk_account_device_register_fail
                        ),
                        errorCode,
                        errorMsg)
        }
    }

    /**
     * This runs on the UI thread. One LoadingView is reused while it shows over an activity that
     * is not finishing; otherwise a new one is built. Back can cancel it, but touching outside
     * cannot. It is not shown over a finishing activity, and UI errors are only logged.
     */
    private fun showLoading(activity: Activity) {
        activity.runOnUiThread {
            try {
                // Builds a new dialog when none exists, the current one is hidden, or its owner
                // activity is null or finishing; the != false test counts a null owner as
                // finishing, so an ownerless dialog is always replaced.
                if (mProgressDialog == null || mProgressDialog?.isShowing == false
                    || mProgressDialog?.ownerActivity?.isFinishing != false) {
                    mProgressDialog = LoadingView(activity, R.style.loading_material_dialog_style)
                    mProgressDialog?.setOwnerActivity(activity)
                    mProgressDialog?.setCancelable(true)
                    mProgressDialog?.setCanceledOnTouchOutside(false)
                }
                // A freshly built dialog is not yet showing and is shown here; a reused dialog
                // that is already showing is left as it is.
                if (!activity.isFinishing && (mProgressDialog == null || mProgressDialog?.isShowing == false)) {
                    mProgressDialog?.show()
                }
            } catch (e: Exception) {
                LoginLogger.e(TAG, "An exception occurred when running showLoading function: ${e.message}")
            }
        }
    }

    /**
     * Dismisses and clears the shared dialog on the UI thread. If the activity is finishing or the
     * dialog is already hidden, the reference is kept, and the next showLoading replaces it
     * because it is hidden or its owner is finishing.
     */
    private fun dismissLoading(activity: Activity) {
        activity.runOnUiThread {
            try {
                if (!activity.isFinishing && mProgressDialog != null && mProgressDialog?.isShowing == true) {
                    mProgressDialog?.dismiss()
                    mProgressDialog = null
                }
            } catch (e: Exception) {
                LoginLogger.e(TAG, "An exception occurred when running dismissLoading function: ${e.message}")
            }
        }
    }

    /**
     * Log tags plus the three names passed to every moduleApiMonitor call; IMPL_NAME matches this
     * class's fully qualified name and INTERFACE_NAME the interface it implements.
     */
    companion object {
        const val TAG = "gsdk_account_service"
        const val TAG_INIT = "gsdk_account_init"

        private const val MODULE_NAME = "account:impl:DEFAULT"
        private const val INTERFACE_NAME = "com.bytedance.ttgame.rocketapi.account.IAccountService"
        private const val IMPL_NAME = "com.bytedance.ttgame.module.account.AccountService"
    }
}
