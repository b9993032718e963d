/*
 * Orchestrates SDK start-up as a process-wide singleton: it records start timestamps, feeds the
 * SDK config into core modules, starts AppLog, and waits for a device ID before bringing up
 * monitoring and reporting success. initSdk registers a DeviceRegisterListener and runs
 * initAppLog. Each registration callback then routes a device ID through handleDid into the
 * synchronized initAfterDid, which finishes the post-ID setup at most once and answers the
 * caller's ICallback. Uptime fields such as initStartUptime and didCallUptime are shared across
 * these steps, so each sendLog event measures from an earlier milestone.
 */
package gsdk.impl.main.DEFAULT

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.NetClientChecker
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.core.applog.ApplogUtils
import com.bytedance.ttgame.core.applog.BaseAppLogContextHolder
import com.bytedance.ttgame.core.coredata.SdkCoreData
import com.bytedance.ttgame.core.init.CoreModuleIniter
import com.bytedance.ttgame.core.init.LifecycleCallbackAdapter
import com.bytedance.ttgame.core.init.SdkEngineCallback
import com.bytedance.ttgame.core.monitor.MonitorManager
import com.bytedance.ttgame.core.net.TTNetUtil
import com.bytedance.ttgame.core.scheduler.SchedulerService
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.framework.module.util.isCnFlavor
import com.bytedance.ttgame.framework.module.util.isI18nFlavor
import com.bytedance.ttgame.framework.module.util.SpUtil
import com.bytedance.ttgame.library.boot_manager.BootManager
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.INetService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.main.internal.log.LogManager
import com.bytedance.ttgame.main.internal.log.ReleaseTree
import com.bytedance.ttgame.main.internal.log.ThreadAwareDebugTree
import com.bytedance.ttgame.main.internal.net.INetworkClient
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService
import com.bytedance.ttgame.module.boost.api.IBoostService
import com.bytedance.ttgame.module.compress.api.CompressConfig
import com.bytedance.ttgame.module.compress.api.ICompressService
import com.bytedance.ttgame.module.compress.api.IMonitor
import com.bytedance.ttgame.module.loccom.impl.LocationCommon
import com.bytedance.ttgame.rocketapi.account.IAccountService
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ttgame.sdk.module.utils.I18nUtils
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils
import com.ss.android.common.applog.AppLog
import com.ss.android.common.applog.AppLogMonitor
import com.ss.android.common.applog.EventVerify
import com.ss.android.common.applog.GlobalConfig
import com.ss.android.common.applog.LogTrace
import com.ss.android.common.applog.TeaAgent
import com.ss.android.common.applog.TeaConfig
import com.ss.android.common.applog.TeaConfigBuilder
import com.ss.android.common.applog.TeaStorageConfig
import com.ss.android.common.applog.TeaThread
import com.ss.android.common.applog.TeaUtils
import com.ss.android.common.lib.AppLogNewUtils
import com.ss.android.deviceregister.DeviceRegisterManager
import gsdk.impl.core.DEFAULT.DefaultAppInfo
import gsdk.impl.core.DEFAULT.RegionUrls
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * SDK 初始化编排器
 */
object SdkInitializer {

    private val TAG = "gsdk_init"

    /**
     * Set only after initAfterDid has reported success; from then on, later device-ID callbacks
     * return early.
     */
    private var didInitDone = false
    private var appLogInitDone = false
    /**
     * Keeps InstallIdHandler.handle to one call per process, even though initAfterDid runs for
     * every ID callback.
     */
    private var cnInstallIdHandled = false
    /**
     * Wall-clock times in milliseconds: the start of device-ID waiting and the first callback that
     * reached the success path. Their difference goes into the launch log's did_time.
     */
    private var initDidTime: Long = 0L
    private var getDidTime: Long = 0L

    /**
     * Held in a field so the listener passed to DeviceRegisterManager stays reachable for the life
     * of the process.
     */
    private var deviceRegisterListener: DeviceRegisterManager.a_2? = null

    /**
     * Uptime values are SystemClock.uptimeMillis readings, which do not advance during deep sleep.
     * Each logged duration subtracts one of them from a later reading.
     */
    private var appStartUptime: Long = 0L
    private var appStartWallTime: Long = 0L
    private var initStartUptime: Long = 0L
    private var didCallUptime: Long = 0L
    private var loopStartUptime: Long = 0L
    /**
     * Set by DeviceRegisterListener.onDidLoadLocally when a changed ID came from local storage
     * rather than a network response.
     */
    private var didLoadLocally = false
    /**
     * Written by GaidMonitorListener on whatever thread AppLog reports from, and read in
     * initAfterDid. Volatile makes the latest whole GaidInfo instance visible to that reader.
     */
    @Volatile
    var gaidInfo: GaidInfo = GaidInfo()

    /**
     * Immutable snapshot of one GAID lookup: duration in milliseconds, the limited flag and
     * whether it succeeded. Its data-class toString is what lands in the launch log.
     */
    data class GaidInfo(
        val time: Long = 0L,
        val limited: Boolean = false,
        val success: Boolean = false,
    )

    fun getAppStartUptime(): Long = appStartUptime

    /**
     * Recorded through a setter so that code outside the object can read it later through
     * isDidLoadLocally.
     */
    fun setDidLoadLocally(value: Boolean) {
        this.didLoadLocally = value
    }

    fun isDidLoadLocally(): Boolean = didLoadLocally

    /**
     * The compare-and-set keeps the first start time until logInitEnd clears initStarted. A
     * repeated call therefore still sends init_start but does not move the baseline.
     */
    fun logInitStart() {
        if (initStarted.compareAndSet(false, true)) {
            initStartUptime = SystemClock.uptimeMillis()
        }
        ModuleManager.getService(IMainInternalService::class.java)?.sendLog("init_start", JSONObject())
    }

    /**
     * Runs in every process so that appStartUptime is always set. Only the main process registers
     * ActivityTracker, and the cast requires the context to be the Application itself.
     */
    fun onAttachBaseContext(app: Context) {
        appStartUptime = SystemClock.uptimeMillis()
        appStartWallTime = System.currentTimeMillis()
        if (!ProcessUtils.isInMainProcess(app)) return
        (app as Application).registerActivityLifecycleCallbacks(ActivityTracker())
    }

    /**
     * Reports how long the attach phase took since onAttachBaseContext, plus the wall-clock start
     * time. Example: attach at uptime 1000 and this call at 1250 give time 250.
     */
    fun logAttachBaseEnd() {
        JSONObject().apply {
            put("time", SystemClock.uptimeMillis() - appStartUptime)
            put("app_start_ts", appStartWallTime)
        }.also { obj ->
            ModuleManager.getService(IMainInternalService::class.java)?.sendLog("attach_base_end", obj)
        }
    }

    fun logInitEnd() {
        JSONObject().apply {
            put("time", SystemClock.uptimeMillis() - initStartUptime)
        }.also { obj ->
            ModuleManager.getService(IMainInternalService::class.java)?.sendLog("init_end", obj)
        }
        // Clearing the flag lets the next logInitStart take a fresh baseline for another init
        // cycle.
        initStarted.set(false)
    }

    /**
     * Only the first device-ID callback sets loopStartUptime, so loop_time always measures from
     * that first callback.
     */
    private fun markLoopStart() {
        if (loopStarted.compareAndSet(false, true)) {
            loopStartUptime = SystemClock.uptimeMillis()
        }
    }

    /**
     * Marks the moment AppLog is about to start. init_did_call reports the elapsed time since init
     * start, for example 400 − 100 = 300 ms.
     */
    private fun logInitDidCall() {
        JSONObject().apply {
            didCallUptime = SystemClock.uptimeMillis()
            put("time", didCallUptime - initStartUptime)
        }.also { obj ->
            ModuleManager.getService(IMainInternalService::class.java)?.sendLog("init_did_call", obj)
        }
    }

    /**
     * time is the gap since the previous milestone, and loop_time is the gap since the first
     * device-ID callback. An empty or null ID is reported as "-1".
     */
    private fun logInitDidCallback(did: String?) {
        JSONObject().apply {
            val now = SystemClock.uptimeMillis()
            put("time", now - didCallUptime)
            put("loop_time", now - loopStartUptime)
            if (TextUtils.isEmpty(did)) {
                put("did", "-1")
            } else {
                put("did", did)
            }
            // Moving the baseline forward makes the next didCallUptime-based measurement, such as
            // sendInitSuccessLog's time, count from this callback.
            didCallUptime = now
        }.also { obj ->
            ModuleManager.getService(IMainInternalService::class.java)?.sendLog("init_did_cb", obj)
        }
    }

    // ----------------------------------------------------------------
    // Boot 机制
    // ----------------------------------------------------------------

    fun initBootManager(app: Context, sdkConfig: SdkConfig) {
        CoreModuleIniter.initBootManager(app, sdkConfig)
    }

    // ----------------------------------------------------------------
    // 配置子模块（渠道、位置、日志上下文、网络）
    // ----------------------------------------------------------------

    fun configureCoreModules(app: Context) {
        // The !! calls throw NullPointerException if IMainInternalService or IGameSdkConfigService
        // is not registered, so those modules must be loaded first.
        val sdkConfig = ModuleManager.getService(IMainInternalService::class.java)!!.sdkConfig
        ModuleManager.setDebug(ModuleManager.getService(IMainInternalService::class.java)!!.isDebug)

        ChannelConstants.init(sdkConfig)
        ModuleManager.getService(IGameSdkConfigService::class.java)!!.init(app)
        ApplogUtils.init(app, sdkConfig)
        I18nUtils.init(app, sdkConfig)
        LocationCommon.init(sdkConfig)

        // The TeaAgentAdapter installed here is the TeaAgent that
        // AppLogInfoProvider.addCommonParams later fetches. This line therefore has to run before
        // the provider is handed to TTNetUtil.
        BaseAppLogContextHolder.getInstance().init(TeaAgentAdapter())

        // The network operator comes from TelephonyManager; it is the MCC+MNC string, which can be
        // empty when there is no SIM.
        TTNetUtil.init(
            app,
            (app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperator,
            sdkConfig
        )
        TTNetUtil.setAppLogInfoContext(AppLogInfoProvider())
    }

    // ----------------------------------------------------------------
    // 核心初始化
    // ----------------------------------------------------------------

    @Suppress("DEPRECATION")
    fun initSdk(app: Context, callback: ICallback<SdkEngineCallback>) {
        // The listener is registered before initAppLog starts AppLog, so it is already in place
        // for the first registration event.
        deviceRegisterListener = DeviceRegisterListener(callback, app)
        DeviceRegisterManager.addOnDeviceConfigUpdateListener(deviceRegisterListener)

        if (isCnFlavor()) {
            DeviceRegisterManager.setSharedStorageConfig(false, true)
        }

        // A context that is not the Application throws ClassCastException here, before any AppLog
        // setup.
        val application = app as Application
        initAppLog(application)

        // Captured after initAppLog returns. It becomes the first value of the launch log's
        // did_time triple.
        initDidTime = System.currentTimeMillis()
        Timber.tag(TAG).d("initDidTime: $initDidTime")

        application.registerActivityLifecycleCallbacks(LifecycleCallbackAdapter())

        // Registration with the process lifecycle is posted to the main looper, because androidx
        // lifecycle observers must be added on the main thread and initSdk may run elsewhere.
        postLifecycleRegistration()
    }

    private fun postLifecycleRegistration() {
        Handler(Looper.getMainLooper()).post(ForegroundObserverRegistrar)
    }

    /**
     * Fires the boot trigger only when TeaAgent already holds both a server device ID and an
     * install ID. Every listener callback calls this, so the trigger can fire more than once.
     */
    fun triggerBootIfIdsReady() {
        val did = TeaAgent.getServerDeviceId()
        val iid = TeaAgent.getInstallId()
        if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(iid)) {
            Timber.tag(TAG).d("both got did = $did, iid = $iid")
            BootManager.getInstance().onTrigger(16)
        }
    }

    /**
     * markLoopStart runs first, so loop_time counts from the earliest callback whichever thread it
     * arrives on.
     */
    fun handleDid(did: String, callback: ICallback<SdkEngineCallback>) {
        markLoopStart()
        // Off the main thread the work moves to executor 3. On the main thread it runs inline.
        // Either way initAfterDid does the work, one call at a time.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ModuleManager.getService(IMainInternalService::class.java)?.getExecutor(3)?.execute(
                DidCallbackTask(did, callback)
            )
        } else {
            Timber.tag(TAG).d("invoke from main Thread")
            initAfterDid(did, callback)
        }
    }

    @Synchronized
    private fun initAfterDid(did: String, callback: ICallback<SdkEngineCallback>) {
        // The install-ID step is checked before the didInitDone return, so it can still run on a
        // later callback when the install ID arrives after the device ID.
        if (isCnFlavor()) {
            val installId = TeaAgent.getInstallId()
            if (installId.isNotBlank() && !cnInstallIdHandled) {
                InstallIdHandler.handle(SdkCoreData.appContext)
                cnInstallIdHandled = true
            }
        }

        if (didInitDone) return

        logInitDidCallback(did)
        getDidTime = System.currentTimeMillis()
        Timber.tag(TAG).d("getDidTime: $getDidTime")

        // An empty ID still logs a callback event and updates getDidTime, but leaves didInitDone
        // false, so the next non-empty ID retries the whole setup.
        if (TextUtils.isEmpty(did)) {
            Timber.tag(TAG).d("init after did ready fail, because did is empty")
            return
        }

        // The monitor gets the device ID and SessionIdProvider, so its events carry AppLog's
        // current session key.
        val sdkConfig = ModuleManager.getService(IMainInternalService::class.java)!!.sdkConfig
        ModuleManager.getService(ISdkMonitorLogService::class.java)!!.initMonitor(
            SdkCoreData.appContext, did, sdkConfig, null, SessionIdProvider
        )

        // The cache update and boot trigger run before MonitorManager and LogManager start. The
        // launch log and the success callback follow them.
        CoreModuleIniter.updateCache()
        BootManager.getInstance().onTrigger(2)

        MonitorManager.initMonitor(
            SdkCoreData.appContext,
            isI18nFlavor(),
            sdkConfig
        )

        if (isCnFlavor()) {
            LogManager.init(SdkCoreData.appContext)
        }
        Timber.tag(TAG).d("基础服务初始化成功, did is = $did")

        // The launch log uses gaidInfo as it is at this moment; a GAID result reported later does
        // not appear in it.
        sendLaunchLog("backend", initDidTime, getDidTime, gaidInfo)

        // The caller receives code 0 and the device ID. This happens before didInitDone is set and
        // before the account service hears about the ID.
        SdkEngineCallback().apply {
            this.did = did
            this.code = 0
        }.also {
            callback.onSuccess(it)
        }

        didInitDone = true
        val accountService = ModuleManager.getService(IAccountService::class.java)
        accountService?.initAfterDidReady(SdkCoreData.appContext, did)
    }

    // ----------------------------------------------------------------
    // AppLog 初始化
    // ----------------------------------------------------------------

    @Suppress("DEPRECATION")
    fun initAppLog(context: Context) {
        // The flag is set only on the last line, so a call that throws partway leaves it false and
        // a later call runs the whole setup again.
        if (appLogInitDone) return

        val sdkConfig = ModuleManager.getService(IMainInternalService::class.java)!!.sdkConfig

        Logger.setLogLevel(if (sdkConfig.mIsDebug) 2 else 6)
        AppLog.addSessionHook(SdkCoreData.getInstance())

        val gLogService = ModuleManager.getService(IGLogService::class.java)!!
        // Each level passes its first argument as the message under the fixed tag "AppLog" and
        // drops the Throwable; a null first argument logs nothing.
        AppLog.setLogger(object : com.ss.android.common.util.a_2 {
            override fun v(tag: String?, e: Throwable?) {
                if (tag != null) gLogService.v("AppLog", tag)
            }

            override fun d(tag: String?, e: Throwable?) {
                if (tag != null) gLogService.d("AppLog", tag)
            }

            override fun i(tag: String?, e: Throwable?) {
                if (tag != null) gLogService.i("AppLog", tag)
            }

            override fun w(tag: String?, e: Throwable?) {
                if (tag != null) gLogService.w("AppLog", tag)
            }

            override fun e(tag: String?, e: Throwable?) {
                if (tag != null) gLogService.e("AppLog", tag)
            }
        })

        // applyTeaConfig requires NetClientChecker.isNetworkClientSet(), and the adapter is passed
        // to k.setDefault earlier in this same method.
        val client = ModuleManager.getService(INetService::class.java)!!.newTTLogNetworkClient(context)
        com.bytedance.common.utility.k.setDefault(NetworkClientAdapter(client))

        val traceCallback = LogTraceListener(gLogService)

        // A gaidGetTimeout of 0 in the SDK config falls back to 8000 ms; any other value is used
        // as given.
        val appLogConfig = TeaConfigBuilder.create(
            context, true,
            RegionUrls.getUrlConfig(),
            DefaultAppInfo(context, sdkConfig)
        ).setEncryptConfig(LogEncryptConfig(context))
            .setReleaseBuild("XXXX")
            .setAnonymous(true)
            .setRetryCount(getRetryCount())
            .setGaidTimeOut(if (sdkConfig.gaidGetTimeout == 0L) 8000L else sdkConfig.gaidGetTimeout)
            .setGaidMonitor(GaidMonitorListener)
            .setLogRequestTraceCallback(traceCallback)
            .build()

        AppLog.mLaunchFrom = 1
        AppLog.setFakePackage(sdkConfig.packageName)
        AppLog.registerLogRequestCallback(traceCallback)

        // Location headers saved in SharedPreferences are applied before AppLog.init, so the first
        // requests can carry them.
        updateLocationHeaders(context)
        // The did-call timestamp is taken immediately before AppLog starts, which is what
        // init_did_call measures.
        logInitDidCall()
        applyTeaConfig(appLogConfig)

        // Event verification is pointed at the stored event_send_host and enabled only when that
        // preference is non-empty.
        EventVerify.inst().setEventVerifyUrl(
            SpUtil.getSharedPreferences("event_send_host", context, "")
        )
        EventVerify.inst().setEnable(isEventHostConfigured(context))

        // Monitor upload wiring waits 10 s on the shared scheduler, after AppLog has been
        // initialized.
        SchedulerService.getInstance().scheduledExecutor.schedule(
            DelayedMonitorSetup(context), 10_000L, TimeUnit.MILLISECONDS
        )

        appLogInitDone = true
        Timber.tag(TAG).d("init app log success")
    }

    /**
     * Copies a built TeaConfig into AppLog's static setters and then calls AppLog.init last, so
     * every setting is in place before init reads it. A missing channel, package name or version
     * makes require throw IllegalArgumentException before AppLog.init is reached.
     */
    private fun applyTeaConfig(config: TeaConfig) {
        TeaUtils.ensureNonNull(config, "config")
        // Throws IllegalStateException unless NetClientChecker reports a network client set, which
        // initAppLog arranges through NetworkClientAdapter.
        require(NetClientChecker.isNetworkClientSet()) { "net work client is not set" }

        AppLog.setAppContext(config.appContext)
        applyStorageConfig(config.storageConfig, config.context)
        applyGlobalConfig(config.globalConfig)

        val releaseBuild = config.releaseBuild
        if (!TextUtils.isEmpty(releaseBuild)) {
            AppLog.setReleaseBuild(releaseBuild)
        }

        val customerHeader = config.customerHeader
        if (customerHeader != null) {
            AppLog.setCustomerHeader(customerHeader)
        }

        val logEncryptConfig = config.encryptConfig
        if (logEncryptConfig != null) {
            AppLog.setLogEncryptConfig(logEncryptConfig)
        }

        require(!TextUtils.isEmpty(config.appContext.channel)) {
            "channel in appContext can not be empty"
        }
        AppLog.setChannel(config.appContext.channel)

        val packageName = config.context.packageName
        require(!TextUtils.isEmpty(packageName)) { "packageName from context can not be empty" }

        require(!TextUtils.isEmpty(config.appContext.version)) {
            "getVersion from appContext can not be empty"
        }

        AppLog.setNeedAntiCheating(config.isNeedAntiCheating)
        if (config.logRequestTraceCallback != null) {
            AppLog.registerLogRequestCallback(config.logRequestTraceCallback)
        }

        AppLog.setTouristMode(config.isTouristMode)
        AppLog.setsGaidTimeOut(config.getGaidTimeOut())
        AppLog.setAnonymous(config.isAnonymous)
        AppLog.setActiveOnce(config.activeOnce())

        if (config.taskCallback != null) {
            com.ss.android.common.applog.task.c.registerTaskCallback(config.taskCallback)
        }
        TeaThread.getInst()
        com.ss.android.common.applog.task.c.inst(config.context)
        AppLog.setPreInstallChannelCallback(config.preInstallChannelCallback)

        // With no device_id cached in applog_stats, AppLog waits up to 30 000 ms for one; with a
        // cached ID it waits 500 ms.
        val cacheService = ModuleManager.getService(ICacheService::class.java)!!
        if (TextUtils.isEmpty(cacheService.getString("applog_stats", "device_id", ""))) {
            AppLog.setWaitDid(30_000L)
        } else {
            AppLog.setWaitDid(500L)
        }

        AppLog.setRetryCount(config.getRetryCount())
        AppLog.setChildModeBeforeInit(config.isChildMode)
        DeviceRegisterManager.setAppTraitCallback(config.appTraitCallback)
        AppLog.setIgnoreMigration(config.isIgnoreMigration)
        DeviceRegisterManager.setGaidMonitor(config.gaidMonitor)
        AppLog.init(config.context, config.isAutoActiveUser, config.getUrlConfig())
    }

    /**
     * A null storage config is a no-op, and empty names are skipped, so AppLog keeps its own
     * values for any field left unset.
     */
    private fun applyStorageConfig(config: TeaStorageConfig?, context: Context) {
        if (config == null) return
        if (!TextUtils.isEmpty(config.spName)) {
            AppLog.setSPName(config.spName)
        }
        if (!TextUtils.isEmpty(config.dbName)) {
            AppLog.setDBNamme(config.dbName)
        }
        if (config.account != null) {
            AppLog.setAccount(context, config.account)
        }
        if (!TextUtils.isEmpty(config.encryptCountSPName)) {
            AppLog.setEncryptCountSPName(config.encryptCountSPName)
        }
    }

    /**
     * The Google ID is applied only when it is non-empty, while language and region are always
     * passed on, even as null.
     */
    private fun applyGlobalConfig(config: GlobalConfig?) {
        if (config == null) return
        if (!TextUtils.isEmpty(config.googleId)) {
            AppLog.setGoogleAId(config.googleId)
        }
        AppLog.setAppLanguageAndRegion(config.language, config.region)
    }

    /**
     * Without deviceRegisterOptimization the retry count is 3. With it, the SDK config value is
     * used when positive, else 100, and a positive cached device_register_retry_count overrides
     * both. Example: config 0 and cache 5 give 5; config 0 and no cache give 100.
     */
    private fun getRetryCount(): Int {
        val config = ModuleManager.getService(IMainInternalService::class.java)?.sdkConfig
        if (config != null && config.deviceRegisterOptimization) {
            val configured = ModuleManager.getService(IMainInternalService::class.java)?.sdkConfig?.let {
                it.deviceRegisterRetryCount
            }
            var count = if (configured != null && configured > 0) configured else 100
            val cached = ModuleManager.getService(ICacheService::class.java)?.optInt("device_register_retry_count", -1)
            if (cached != null && cached > 0) count = cached
            return count
        }
        return 3
    }

    fun initCache(context: Context) {
        CoreModuleIniter.initCache(context)
    }

    /**
     * Missing boost services make both calls no-ops. Any Throwable from them is caught and logged
     * as a warning, so start-up continues.
     */
    fun optimizeVm(context: Context) {
        try {
            ModuleManager.getService(IBoostService::class.java)?.disableClassVerify(context)
            ModuleManager.getService(IBoostService::class.java)?.shrinkVM(context)
        } catch (t: Throwable) {
            Log.w(TAG, "you didn't assemble boost module")
        }
    }

    /**
     * Returns quietly when no compress service is registered. Any failure, including a context
     * that is not the Application, is caught and logged rather than thrown.
     */
    fun initCompress(context: Context) {
        try {
            val compressService = ModuleManager.getService(ICompressService::class.java) ?: return
            CompressConfig.Builder().apply {
                preferences(
                    ZoinPreferences(
                        "zoin—sp",
                        ModuleManager.getService(ICacheService::class.java)!!
                    )
                )
                executor(SchedulerService.getInstance().scheduledExecutor)
                monitor(object : IMonitor {
                    override fun monitorEvent(
                        serviceName: String,
                        ext: JSONObject?,
                        metrics: JSONObject?,
                        metadata: JSONObject?
                    ) {
                        ModuleManager.getService(ISdkMonitorLogService::class.java)?.monitorEvent(
                            serviceName,
                            ext,
                            metrics,
                            metadata
                        )
                    }
                })
                compressService.init(
                    context as Application, build()
                )
            }
            // Runs only after init has received the built config.
            compressService.doSoLoad()
        } catch (t: Throwable) {
            Log.e(TAG, "something wrong when do compress init ", t)
        }
    }

    private fun updateLocationHeaders(context: Context) {
        LocationCommon.getLocationInfoFromSp(context)?.let {
            ApplogUtils.updateCustomHeadersLocation(it)
        }
    }

    /**
     * True when a non-empty event_send_host preference is stored. This also turns event encryption
     * off in LogEncryptConfig.
     */
    private fun isEventHostConfigured(context: Context): Boolean =
        TextUtils.isEmpty(SpUtil.getSharedPreferences("event_send_host", context, "")).not()

    /**
     * did_time is the list's toString, for example initDidTime 1000 and getDidTime 1500 give
     * "[1000, 1500, 500]". A JSONException is logged, and the partly filled object is still sent.
     */
    fun sendLaunchLog(
        launchType: String,
        initDidTime: Long,
        getDidTime: Long,
        gaidInfo: GaidInfo
    ) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("launch_type", launchType)
            jsonObject.put("growth_deepevent", "1")
            jsonObject.put(
                "login_id", ModuleManager.getService(IGameSdkConfigService::class.java)!!.loginId
            )
            jsonObject.put(
                "did_time",
                mutableListOf(initDidTime, getDidTime, getDidTime - initDidTime).toString()
            )
            jsonObject.put("gaid_info", gaidInfo.toString())
        } catch (e: JSONException) {
            Timber.e("send launch log error:${e.cause} ${e.localizedMessage}")
        }

        Timber.tag("AppLog").d("send mgame_launch event, params: %s", jsonObject)
        ModuleManager.getService(IMainInternalService::class.java)?.sendLog("launch", jsonObject)
    }

    /**
     * time counts from the last device-ID callback and init_time from init start. local is 1 when
     * a locally loaded ID was used. runCatching turns any failure, including a missing service,
     * into a log line.
     */
    fun sendInitSuccessLog(code: Int, message: String, useLocalDid: Boolean) {
        runCatching {
            JSONObject().apply {
                val now = SystemClock.uptimeMillis()
                put("time", now - didCallUptime)
                put("error_code", code.toString())
                put("error_message", message)
                put("local", if (useLocalDid) 1 else 0)
                put("init_time", now - initStartUptime)
                put(
                    "login_id", ModuleManager.getService(IGameSdkConfigService::class.java)!!.loginId
                )
            }.also { event ->
                ModuleManager.getService(IMainInternalService::class.java)?.sendLog(
                    "gsdk_initialization_success", event
                )
            }
        }.onFailure {
            Timber.tag("gsdk_init").e("sendGsdkInitializationSuccess error, %s", it.toString())
        }
    }

    /**
     * Plants only when Timber has no trees, so repeated calls do not add duplicate trees. Debug
     * builds get ThreadAwareDebugTree and others ReleaseTree.
     */
    fun plantTimberTree() {
        if (Timber.treeCount() == 0) {
            if (SdkCoreData.getInstance().isDebug) {
                Timber.plant(ThreadAwareDebugTree())
            } else {
                Timber.plant(ReleaseTree())
            }
        }
    }

    // ----------------------------------------------------------------
    // 内部类
    // ----------------------------------------------------------------

    private class DeviceRegisterListener(
        private val callback: ICallback<SdkEngineCallback>,
        private val context: Context
    ) : DeviceRegisterManager.a_2 {

        /**
         * A non-empty device ID goes through handleDid. The boot check runs either way, because
         * the install ID may have completed the pair.
         */
        override fun onDeviceRegistrationInfoChanged(did: String, iid: String) {
            if (!TextUtils.isEmpty(did)) {
                SdkInitializer.handleDid(did, callback)
            }
            SdkInitializer.triggerBootIfIdsReady()
        }

        /**
         * A changed ID is re-read from TeaAgent rather than taken from the arguments. On the first
         * registration a local broadcast is also sent. A first registration without a change is
         * logged as a failure, with a toast only in debug builds.
         */
        override fun onRemoteConfigUpdate(didChanged: Boolean, isFirstRegister: Boolean) {
            if (didChanged) {
                if (isFirstRegister) {
                    LocalBroadcastManager.getInstance(SdkCoreData.appContext)
                        .sendBroadcast(Intent("GSDK_deviceInfo_update_notification"))
                }
                SdkInitializer.handleDid(TeaAgent.getServerDeviceId(), callback)
            } else if (isFirstRegister) {
                ModuleManager.getService(IGLogService::class.java)?.e(TAG, "first device register request fail")
                if (ModuleManager.getService(IMainInternalService::class.java)?.isDebug == true) {
                    Toast.makeText(context, "首次设备注册请求失败", Toast.LENGTH_SHORT).show()
                }
            }
            SdkInitializer.triggerBootIfIdsReady()
        }

        /**
         * Records that the ID came from local storage before handing it on, so isDidLoadLocally is
         * already true when initAfterDid runs.
         */
        override fun onDidLoadLocally(didChanged: Boolean) {
            if (didChanged) {
                setDidLoadLocally(true)
                SdkInitializer.handleDid(TeaAgent.getServerDeviceId(), callback)
            }
            SdkInitializer.triggerBootIfIdsReady()
        }
    }

    /**
     * Executor-side wrapper that calls initAfterDid with the device ID and callback captured when
     * handleDid was called.
     */
    private class DidCallbackTask(
        private val did: String,
        private val callback: ICallback<SdkEngineCallback>
    ) : Runnable {
        override fun run() {
            Timber.tag("gsdk_init").d("Not invoke from main Thread")
            initAfterDid(did, callback)
        }
    }

    private object ForegroundObserverRegistrar : Runnable {
        override fun run() {
            // Each run adds a new AppStateObserver; initSdk posts this once per call.
            ProcessLifecycleOwner.get().lifecycle.addObserver(AppStateObserver())
        }

        private class AppStateObserver : LifecycleObserver {
            /**
             * ON_STOP on the process lifecycle fires when the app's last activity stops. Flushing
             * then pushes queued AppLog events before the app goes to the background.
             */
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onBackground() {
                Timber.tag("gsdk_init").d("onBackground.")
                ModuleManager.getService(IMainInternalService::class.java)
                    ?.sendLog("app_enterBackground", JSONObject())
                AppLog.flush()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onForeground() {
                Timber.tag("gsdk_init").d("onForeground.")
                ModuleManager.getService(IMainInternalService::class.java)
                    ?.sendLog("app_enterForeground", JSONObject())
            }
        }
    }

    /**
     * Adapts INetworkClient to the k base class by forwarding each request and dropping the
     * per-request options. The only exception is postDataStream, which keeps addCommonParams.
     */
    private class NetworkClientAdapter(
        private val client: INetworkClient
    ) : com.bytedance.common.utility.k() {
        override fun get(
            url: String?,
            headers: Map<String, String>?,
            opts: com.bytedance.common.utility.k.a_2?
        ): String? = client.get(url, headers)

        override fun post(
            url: String?,
            params: List<Pair<String, String>>?,
            headers: Map<String, String>?,
            opts: com.bytedance.common.utility.k.a_2?
        ): String? = client.post(url, params, headers)

        override fun post(
            url: String?,
            body: ByteArray?,
            headers: Map<String, String>?,
            opts: com.bytedance.common.utility.k.a_2?
        ): String? = client.post(url, body, headers)

        /**
         * A null options object means common params are not added.
         */
        override fun postDataStream(
            url: String?,
            body: ByteArray?,
            headers: Map<String, String>?,
            opts: com.bytedance.common.utility.k.a_2?
        ): ByteArray? = client.postDataStream(
            url, body, headers, opts?.addCommonParams ?: false
        )
    }

    /**
     * Every callback builds one message and sends it to b and to IGLogService at debug level under
     * "AppLog"; only onEventDiscard uses b.e.
     */
    private class LogTraceListener(
        private val gLogService: IGLogService
    ) : LogTrace.LogRequestTraceCallback {
        override fun onLogRequestResult(result: Boolean, teaEventIndex: List<Long>) {
            "onLogRequestResult result : $result, teaEventIndex : $teaEventIndex".apply {
                com.ss.android.common.util.b.i(this)
                gLogService.d("AppLog", this)
            }
        }

        override fun onEventDiscard(discardReason: Int) {
            "onEventDiscard, discardReason : $discardReason".apply {
                com.ss.android.common.util.b.e(this)
                gLogService.d("AppLog", this)
            }
        }

        override fun onEventInsertResult(result: Boolean, teaEventIndex: Long) {
            "onEventInsertResult : $result index : $teaEventIndex".apply {
                com.ss.android.common.util.b.i(this)
                gLogService.d("AppLog", this)
            }
        }

        override fun onEventExpired(teaEventIndex: List<Long>) {
            "onEventExpired teaEventIndex : $teaEventIndex".apply {
                com.ss.android.common.util.b.i(this)
                gLogService.d("AppLog", this)
            }
        }

        override fun onLogDataStateChange(
            dataSource: String,
            sessionId: String,
            eventIndex: String,
            isSuccess: Boolean,
            errorMeaasage: String
        ) {
            ("onLogDataStateChange : $dataSource " +
                    "session_id : $sessionId " +
                    "eventIndex : $eventIndex " +
                    "is_success : $isSuccess " +
                    "error_meaasage : $errorMeaasage").apply {
                com.ss.android.common.util.b.i(this)
                gLogService.d("AppLog", this)
            }
        }

        override fun onEventSizeOverflow(
            category: String,
            tag: String,
            label: String,
            extSize: Int
        ) {
            ("onEventSizeOverflow category : $category " +
                    "tag : $tag " +
                    "label : $label " +
                    "extSize : $extSize").apply {
                com.ss.android.common.util.b.i(this)
                gLogService.d("AppLog", this)
            }
        }

        override fun onPackSizeOverflow(packSizeMsg: String) {
            "onPackSizeOverflow packSizeMsg : $packSizeMsg".apply {
                com.ss.android.common.util.b.i(this)
                gLogService.d("AppLog", this)
            }
        }
    }

    private class DelayedMonitorSetup(
        private val context: Context
    ) : Runnable {
        override fun run() {
            AppLogMonitor.setContextAndUploader(
                context,
                object : com.bytedance.applog.monitor.b {
                    // Each non-null item is forwarded as an event-v3 event. A null or empty list
                    // returns false, and any non-empty list returns true even when every item is
                    // null.
                    override fun onUpload(list: List<com.bytedance.applog.monitor.d?>?): Boolean {
                        if (!list.isNullOrEmpty()) {
                            list.forEach {
                                if (it != null) {
                                    AppLogNewUtils.onEventV3(it.event, it.jsonObject)
                                }
                            }
                            return true
                        }
                        return false
                    }
                }
            )
        }
    }

    /**
     * Supplies TTNetUtil with AppLog-side data: headers and IDs come from ApplogUtils, and common
     * URL params come from the TeaAgent installed in configureCoreModules.
     */
    private class AppLogInfoProvider : TTNetUtil.AppLogInfoContext {
        override fun getCustomHeaders(): Bundle? = ApplogUtils.getCustomHeaders()

        override fun getAppsFlyerUID(context: Context): String? =
            ApplogUtils.getAppsFlyerUID(context)

        override fun getAdjustDid(): String? = ApplogUtils.getAdjustDid()

        override fun addCommonParams(url: String?, isApi: Boolean): String =
            BaseAppLogContextHolder.getInstance().fetchTeaAgent()
                .addCommonParams(url, isApi)
    }

    /**
     * The monitor pulls the session key from AppLog on each request, so it follows session
     * changes.
     */
    private object SessionIdProvider : ISdkMonitorLogService.DataProvider {
        override fun provideSessionId(): String? = AppLog.getSessionKey()
    }

    /**
     * Replaces gaidInfo with a new immutable snapshot on every report, so readers never see a
     * half-updated value.
     */
    private object GaidMonitorListener : com.ss.android.deviceregister.base.g_2 {
        override fun monitorGaid(timeMillis: Long, limited: Boolean, success: Boolean) {
            gaidInfo = GaidInfo(timeMillis, limited, success)
        }
    }

    /**
     * Event-v3 and recovery switches are always on. Encryption is on only outside debug builds
     * when no event_send_host is configured.
     */
    private class LogEncryptConfig(
        private val context: Context
    ) : AppLog.ILogEncryptConfig {
        override fun getEncryptSwitch(): Boolean =
            !ModuleManager.getService(IMainInternalService::class.java)!!.isDebug && !isEventHostConfigured(context)

        override fun getEventV3Switch(): Boolean = true

        override fun getRecoverySwitch(): Boolean = true
    }

    /**
     * Declared last but still created during object initialization, before any method of
     * SdkInitializer can run. They guard the first-writer-wins timestamps in logInitStart and
     * markLoopStart.
     */
    private val initStarted = AtomicBoolean(false)
    private val loopStarted = AtomicBoolean(false)
}
