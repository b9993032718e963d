/*
 * Drives the whole SDK start in two phases, tied to Application's lifecycle. attachBaseContext
 * loads the config, sets the flavor and registers every service in ModuleManager. onCreate then
 * sets up core data, logging, cache, boot tasks, the network, crash handling, the module
 * lifecycles and the bridge, and finally calls SdkInitializer.initSdk. The outcome reaches
 * InitCallback, which stores it and releases the game callbacks queued by addInitCallback.
 * Callbacks added after that are answered at once from the stored outcome.
 */
package gsdk.impl.main.DEFAULT

import android.app.Application
import android.content.Context
import com.bytedance.retrofit2.Retrofit
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.core.coredata.SdkCoreData
import com.bytedance.ttgame.core.init.SdkEngineCallback
import com.bytedance.ttgame.core.net.TTNetUtil
import com.bytedance.ttgame.core.sdkmonitor.SdkMonitorManager
import com.bytedance.ttgame.framework.gbridge.GBridgeManager
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import com.bytedance.ttgame.framework.module.util.sdkFlavor
import com.bytedance.ttgame.library.boot_manager.BootManager
import com.bytedance.ttgame.library.boot_manager.BootTask
import com.bytedance.ttgame.library.boot_manager.SubModuleContext
import com.bytedance.ttgame.library.luffy.Luffy
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.INetService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.lifecycle.ILifecycleService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService
import com.bytedance.ttgame.module.account.AccountService
import com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer
import com.bytedance.ttgame.module.account.toutiao.account.api.ILoginPlatformUtil
import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi
import com.bytedance.ttgame.module.boost.api.IBoostService
import com.bytedance.ttgame.module.cloud.CloudService
import com.bytedance.ttgame.module.cloud.api.ICloudService
import com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateService
import com.bytedance.ttgame.module.compliance.api.cookie.ICookieService
import com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService
import com.bytedance.ttgame.module.compliance.impl.agegate.AgeGateService
import com.bytedance.ttgame.module.compliance.impl.cookie.CookieService
import com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService
import com.bytedance.ttgame.module.compress.api.ICompressService
import com.bytedance.ttgame.module.crash.CrashService
import com.bytedance.ttgame.module.crash.api.ICrashService
import com.bytedance.ttgame.module.database.DatabaseService
import com.bytedance.ttgame.module.database.api.IDatabaseService
import com.bytedance.ttgame.module.database.api.IFusionUserInfoService
import com.bytedance.ttgame.module.database.api.IUserInfoService
import com.bytedance.ttgame.module.download.DownloadService
import com.bytedance.ttgame.module.download.api.IDownloadService
import com.bytedance.ttgame.module.gpm.GPMService
import com.bytedance.ttgame.module.gpm.api.IGPMService
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService
import com.bytedance.ttgame.module.loccom.impl.LocationCommon
import com.bytedance.ttgame.module.pay.PayService
import com.bytedance.ttgame.module.pay.api.IPayService
import com.bytedance.ttgame.module.realname.RealNameService
import com.bytedance.ttgame.module.screenrecord.ReplayShareService
import com.bytedance.ttgame.module.screenrecord.ScreenRecordService
import com.bytedance.ttgame.module.screenrecord.api.IRecordService
import com.bytedance.ttgame.module.screenrecord.api.IReplayShareService
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService
import com.bytedance.ttgame.module.screenrecord.recoder.RecordService
import com.bytedance.ttgame.module.upgrade.UpgradeService
import com.bytedance.ttgame.module.upgrade.api.IUpgradeService
import com.bytedance.ttgame.module.videoupload.Proxy__VideoUploadService
import com.bytedance.ttgame.module.videoupload.api.IVideoUploadService
import com.bytedance.ttgame.module.videoupload.bridge.VideoUploadModule
import com.bytedance.ttgame.module.asr.SpeechRecognitionService
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionService
import com.bytedance.ttgame.module.firebase.FirebaseService
import com.bytedance.ttgame.module.firebase.api.IFirebaseService
import com.bytedance.ttgame.module.push.PushBootTaskInitPush
import com.bytedance.ttgame.module.push.PushBootTaskStart
import com.bytedance.ttgame.module.push.PushService
import com.bytedance.ttgame.module.push.api.IPushService
import com.bytedance.ttgame.module.rating.RatingService
import com.bytedance.ttgame.module.rating.api.IRatingService
import com.bytedance.ttgame.module.rtc.RtcService
import com.bytedance.ttgame.module.rtc.bridge.GameRTCModule
import com.bytedance.ttgame.module.secure.api.ISecureService
import com.bytedance.ttgame.module.secure.impl.Proxy__SecureService
import com.bytedance.ttgame.module.share.ShareService
import com.bytedance.ttgame.module.share.api.IShareService
import com.bytedance.ttgame.module.voice.VoiceMessageService
import com.bytedance.ttgame.module.voice.api.IVoiceMessageService
import com.bytedance.ttgame.module.webview.WebViewService
import com.bytedance.ttgame.module.webview.api.IWebViewService
import com.bytedance.ttgame.rocketapi.IRocketApi
import com.bytedance.ttgame.rocketapi.account.IAccountService
import com.bytedance.ttgame.rocketapi.realname.IRealNameService
import com.bytedance.ttgame.sdk.module.account.AppLogTransferService
import com.bytedance.ttgame.sdk.module.account.TTAccountInternalService
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService
import com.bytedance.ttgame.sdk.module.account.utils.LoginPlatformUtilService
import gsdk.impl.account.DEFAULT.FusionUserInfoService
import gsdk.impl.account.DEFAULT.UserInfoService
import gsdk.impl.account.toutiao.TTAccountService
import gsdk.impl.boost.DEFAULT.BoostService
import gsdk.impl.compress.DEFAULT.CompressService
import gsdk.impl.core.DEFAULT.LanguageInterceptor
import gsdk.impl.core.DEFAULT.NetworkInitializer
import gsdk.impl.core.DEFAULT.RetrofitService
import org.json.JSONObject

/**
 * The SDK's start. A game's manifest names this Application, or a subclass of it. It registers
 * every service, runs SdkInitializer's steps, and hands the device id to the game's callbacks
 * (addInitCallback) once it arrives.
 */
open class SdkApplication : Application() {

    /**
     * Runs before the platform creates content providers and before onCreate, so every service
     * registered here can already be looked up at both of those points.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before the config is loaded. logAttachBaseEnd closes this phase once registration
        // is done.
        SdkInitializer.onAttachBaseContext(this)
        // Loaded only here. onCreate takes the same SdkConfig back from the registered
        // MainInternalService instead of reading the asset again.
        val config = loadConfig(this)
        // Set before any service is constructed. It defaults to i18n when the config has no flavor
        // key.
        sdkFlavor = config.rawConfig.optString("flavor", "i18n")
        registerServices(config)
        SdkInitializer.logAttachBaseEnd()
    }

    override fun onCreate() {
        super.onCreate()
        // The !! throws if registerServices never ran, for example when a subclass overrides
        // attachBaseContext without calling super.
        val config = ModuleManager.getService(IMainInternalService::class.java)!!.sdkConfig
        // The static holders get the app context and the debug flag before any of the start steps
        // below run.
        SdkCoreData.appContext = this
        SdkCoreData.getInstance().isDebug = config.mIsDebug
        ModuleManager.appContext = this

        SdkInitializer.plantTimberTree()
        SdkInitializer.logInitStart()
        SdkInitializer.initCache(this)
        SdkInitializer.optimizeVm(this)
        SdkInitializer.initCompress(this)
        // All six tasks are registered before initBootManager and before trigger 1, so each of
        // them exists by the time that trigger fires.
        bootTasks.forEach { BootManager.getInstance().registerTask(it) }
        SdkInitializer.initBootManager(this, config)
        SdkInitializer.configureCoreModules(this)
        NetworkInitializer.initNetwork(this)
        // The start trigger, once the core's config and network are set.
        BootManager.getInstance().onTrigger(1)
        (ModuleManager.getService(ICrashService::class.java) as CrashService).init(this)
        // The module lifecycles run in list order, after crash handling has started. Each gets a
        // SubModuleContext that carries the app and the config.
        val moduleContext = SubModuleContext(this, config)
        lifecycles.forEach { it.onInit(moduleContext) }
        // init comes before registerModule, whose arguments read GBridgeManager's default tunnel
        // and application provider.
        GBridgeManager.init(this)
        GBridgeManager.registerModule(VideoUploadModule(GBridgeManager.DEFAULT_TUNNEL, GBridgeManager.getApplicationProvider()))
        GBridgeManager.registerModule(GameRTCModule(GBridgeManager.DEFAULT_TUNNEL, GBridgeManager.getApplicationProvider()))
        // The last step, so every service, task and module exists before the outcome reaches
        // InitCallback.
        SdkInitializer.initSdk(this, InitCallback)
    }

    /**
     * Registers each implementation under an interface key, so a lookup must use exactly that key.
     * ModuleManager holds these instances for the life of the process.
     */
    private fun registerServices(config: SdkConfig) {
        // A single instance stands behind four keys, so all four lookups share one config and one
        // app context.
        val main = MainInternalService(this, config)
        ModuleManager.registerService(IMainInternalService::class.java, main)
        ModuleManager.registerService(ICoreInternalService::class.java, main)
        ModuleManager.registerService(ILifecycleService::class.java, main)
        ModuleManager.registerService(IRocketApi::class.java, main)
        ModuleManager.registerService(IGameSdkConfigService::class.java, GameSdkConfigService(config))
        ModuleManager.registerService(ICacheService::class.java, Luffy.instance)
        ModuleManager.registerService(IGLogService::class.java, GLogService())
        ModuleManager.registerService(INetService::class.java, NetService(this))
        ModuleManager.registerService(ISdkMonitorLogService::class.java, SdkMonitorManager)
        // Retrofit's common parameters come from the same TTNetUtil.addCommonParams that
        // NetService uses. LanguageInterceptor is handed to RetrofitService along with them.
        ModuleManager.registerService(
            IRetrofitService::class.java,
            RetrofitService(Retrofit.CommonParams { url, isApi -> TTNetUtil.addCommonParams(url, isApi) }, LanguageInterceptor())
        )
        // Must stay a CrashService, because onCreate casts the ICrashService lookup to that class.
        ModuleManager.registerService(ICrashService::class.java, CrashService())
        ModuleManager.registerService(ILocationCommonService::class.java, LocationCommon)
        ModuleManager.registerService(ICompressService::class.java, CompressService())
        ModuleManager.registerService(IBoostService::class.java, BoostService())
        ModuleManager.registerService(IUpgradeService::class.java, UpgradeService())
        ModuleManager.registerService(ICookieService::class.java, CookieService())
        ModuleManager.registerService(IProtocolService::class.java, ProtocolService())
        ModuleManager.registerService(IAgeGateService::class.java, AgeGateService())
        ModuleManager.registerService(IDownloadService::class.java, DownloadService())
        ModuleManager.registerService(IVideoUploadService::class.java, Proxy__VideoUploadService())
        ModuleManager.registerService(IPushService::class.java, PushService())
        ModuleManager.registerService(IShareService::class.java, ShareService())
        ModuleManager.registerService(IRatingService::class.java, RatingService())
        // Keyed by the concrete class rather than an interface, so a lookup has to ask for
        // RtcService itself.
        ModuleManager.registerService(RtcService::class.java, RtcService())
        ModuleManager.registerService(ISecureService::class.java, Proxy__SecureService())
        ModuleManager.registerService(IVoiceMessageService::class.java, VoiceMessageService())
        ModuleManager.registerService(ISpeechRecognitionService::class.java, SpeechRecognitionService())
        ModuleManager.registerService(IFirebaseService::class.java, FirebaseService())
        ModuleManager.registerService(IDatabaseService::class.java, DatabaseService())
        ModuleManager.registerService(IUserInfoService::class.java, UserInfoService())
        ModuleManager.registerService(IFusionUserInfoService::class.java, FusionUserInfoService())
        ModuleManager.registerService(ICloudService::class.java, CloudService())
        ModuleManager.registerService(IWebViewService::class.java, WebViewService())
        ModuleManager.registerService(ITTAccountInternalApi::class.java, TTAccountInternalService())
        ModuleManager.registerService(ITTAccountService::class.java, TTAccountService())
        ModuleManager.registerService(IAppLogTransfer::class.java, AppLogTransferService())
        ModuleManager.registerService(ILoginPlatformUtil::class.java, LoginPlatformUtilService())
        ModuleManager.registerService(IAccountService::class.java, AccountService())
        ModuleManager.registerService(IRealNameService::class.java, RealNameService())
        ModuleManager.registerService(IScreenRecordService::class.java, ScreenRecordService())
        ModuleManager.registerService(IRecordService::class.java, RecordService())
        ModuleManager.registerService(com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService::class.java,
            com.bytedance.ttgame.module.screenrecord.process.RecordProcessService())
        ModuleManager.registerService(com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService::class.java,
            gsdk.impl.veeditor.DEFAULT.VEVideoEditorService())
        ModuleManager.registerService(IReplayShareService::class.java, ReplayShareService())
        ModuleManager.registerService(com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService::class.java,
            com.bytedance.ttgame.module.screenrecord.process.simple.SimpleProcessService())
        ModuleManager.registerService(com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService::class.java,
            com.bytedance.ttgame.module.screenrecord.process.cloud.Proxy__CloudRecordService())
        ModuleManager.registerService(IGPMService::class.java, GPMService())
        ModuleManager.registerService(IPayService::class.java, PayService())
    }

    /** The modules' boot tasks, run by BootManager on their triggers. */
    private val bootTasks: List<Class<out BootTask>> = listOf(
        com.bytedance.ttgame.module.push.Task::class.java,
        PushBootTaskInitPush::class.java,
        PushBootTaskStart::class.java,
        com.bytedance.ttgame.module.account.Task::class.java,
        com.bytedance.ttgame.module.cloud.Task::class.java,
        com.bytedance.ttgame.module.screenrecord.Task::class.java,
    )

    /** The modules' lifecycles, run once the core is up. */
    private val lifecycles: List<ModuleLifecycle> = listOf(
        com.bytedance.ttgame.module.download.Lifecycle(),
        com.bytedance.ttgame.module.voice.Lifecycle(),
        com.bytedance.ttgame.module.firebase.Lifecycle(),
        com.bytedance.ttgame.module.pay.Lifecycle(),
    )

    /**
     * Takes the single outcome of initSdk. Under the callbacks lock it stores the outcome, copies
     * the queue and clears it. Each waiting callback is then called exactly once, outside the
     * lock, so a slow callback cannot block addInitCallback.
     */
    private object InitCallback : ICallback<SdkEngineCallback> {
        override fun onSuccess(result: SdkEngineCallback) {
            // The success log and the end marker are written before any game callback runs. The
            // code passed is 0, with the flag for a locally loaded device id.
            SdkInitializer.sendInitSuccessLog(0, "success", SdkInitializer.isDidLoadLocally())
            SdkInitializer.logInitEnd()
            val waiting = synchronized(callbacks) {
                initResult = result
                ArrayList(callbacks).also { callbacks.clear() }
            }
            waiting.forEach { it.onSuccess(result) }
        }

        // On failure, the success log and the end marker are skipped, but waiting callbacks are
        // released in the same way as on success.
        override fun onFailed(result: SdkEngineCallback) {
            val waiting = synchronized(callbacks) {
                initFailure = result
                ArrayList(callbacks).also { callbacks.clear() }
            }
            waiting.forEach { it.onFailed(result) }
        }
    }

    companion object {
        /** The config the game ships in its assets. */
        const val CONFIG_ASSET = "g/sdk_config.json"

        /** A system property sdk.config.<key> sets that key of the config, e.g. a server URL. */
        const val CONFIG_PROPERTY_PREFIX = "sdk.config."

        /**
         * Holds the callbacks added before the start ends. It is emptied when the outcome arrives,
         * and it also serves as the lock for initResult and initFailure.
         */
        private val callbacks = ArrayList<ICallback<SdkEngineCallback>>()
        /**
         * Once either field is set, addInitCallback stops queuing and answers at once.
         */
        private var initResult: SdkEngineCallback? = null
        private var initFailure: SdkEngineCallback? = null

        /**
         * The game's callback for the end of the start: onSuccess with the device id and code 0,
         * at once when the start has already ended.
         */
        @JvmStatic
        fun addInitCallback(callback: ICallback<SdkEngineCallback>) {
            // The state check and the enqueue happen under one lock. Otherwise a callback could be
            // queued just after InitCallback drained the queue, and it would never be called.
            val (result, failure) = synchronized(callbacks) {
                if (initResult == null && initFailure == null) callbacks.add(callback)
                initResult to initFailure
            }
            // Called outside the lock. Success wins if both outcomes are set. When neither is set,
            // the callback was queued above and nothing runs here.
            result?.let { callback.onSuccess(it) } ?: failure?.let { callback.onFailed(it) }
        }

        /**
         * Reads the asset on every call. A missing asset or malformed JSON throws, and because
         * attachBaseContext calls this, the app start fails.
         */
        fun loadConfig(context: Context): SdkConfig {
            val json = JSONObject(context.assets.open(CONFIG_ASSET).bufferedReader().use { it.readText() })
            // Each system property sdk.config.X adds or overwrites key X with a string value. For
            // example, sdk.config.flavor set to cn makes attachBaseContext pick the cn flavor.
            for (name in System.getProperties().stringPropertyNames()) {
                if (name.startsWith(CONFIG_PROPERTY_PREFIX)) {
                    json.put(name.removePrefix(CONFIG_PROPERTY_PREFIX), System.getProperty(name))
                }
            }
            return SdkConfig.fromJson(json)
        }
    }
}
