/*
 * Holds the process-wide push setup in one shared instance. init stores the PushConfig and gives
 * the push library an anonymous configuration whose overrides supply this package's listener,
 * interceptor, locale parameters, notification builder, event sender and an AppInfo-based base
 * configuration. initPushSettings installs NetworkClientAdapter as the default k client and, in
 * the main process only, registers activity callbacks and writes red-badge settings. startPush
 * calls PushHelper.start and records the start, and getPushConfig stays null until init has run.
 */
package gsdk.impl.push.DEFAULT

import android.app.Application
import android.content.Context
import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.k
import com.bytedance.push.interfaze.l
import com.bytedance.push.interfaze.w
import com.bytedance.ttgame.framework.module.util.SpUtil
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.INetService
import com.bytedance.ttgame.module.push.PushService
import com.bytedance.ttgame.module.push.api.IPushCallback
import com.bytedance.ttgame.module.push.api.PushConfig
import com.bytedance.ttgame.sdk.module.utils.I18nUtils
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

internal class PushManager private constructor() {

    companion object {
        /**
         * This preference key is read by isDebugMode as a second way, besides the SDK config, to
         * turn debug mode on.
         */
        private const val debugFlagKey = "debug_flag_open"
        /**
         * The flag lives in the companion, so there is one per process, and it only ever moves
         * from false to true.
         */
        private val pushStarted = AtomicBoolean(false)
        /**
         * The instance is taken from SingletonHolder when the companion initialises, so
         * getInstance always returns that one PushManager.
         */
        private val instance: PushManager = SingletonHolder.getInstance()

        fun getInstance(): PushManager {
            return instance
        }
    }

    private var pushConfig: PushConfig? = null
    /**
     * Nothing shown adds to this list, and getPushCallbacks returns this same ArrayList rather
     * than a copy.
     */
    private val pushCallbacks = ArrayList<IPushCallback>()

    private object SingletonHolder {
        private val instance: PushManager = PushManager()
        fun getInstance(): PushManager {
            return instance
        }
    }

    fun getPushConfig(): PushConfig? {
        return pushConfig
    }

    fun getPushCallbacks(): List<IPushCallback> {
        return pushCallbacks
    }

    /**
     * Call this before startPush; the context must be the Application itself, or the cast below
     * throws ClassCastException.
     */
    fun init(context: Context, pushConfig: PushConfig) {
        PushService.b().i("gsdk_push_service", "TTPushManager init -> start initOnApplication")
        this.pushConfig = pushConfig
        // Debug mode holds when either the SDK config's mIsDebug or the debugFlagKey preference is
        // true.
        if (isDebugMode(context)) {
            Logger.setLogLevel(2)
        }
        com.bytedance.push.b.getPushService().initOnApplication(object : com.bytedance.push.configuration.a_2(context as Application) {

            override fun getKeyConfiguration(): com.ss.android.pushmanager.c {
                return KeyConfiguration(context)
            }

            override fun getOnPushClickListener(): w {
                return PushClickListener()
            }

            override fun getPushMsgShowInterceptor(): l {
                return PushMsgShowInterceptor()
            }

            override fun getI18nCommonParams(): com.bytedance.push.interfaze.b {
                return I18nCommonParams()
            }

            override fun getCustomNotificationBuilder(): com.bytedance.push.interfaze.g_2 {
                return CustomNotificationBuilder
            }

            // A fresh AppInfo is read on each call, and the host comes from getHost applied to the
            // pushConfig passed to init, not the stored field.
            override fun getBDPushBaseConfiguration(): com.bytedance.push.configuration.b {
                val baseConfig = com.bytedance.push.a_2()
                val appInfo = AppInfo(context)
                baseConfig.setAid(appInfo.getAid())
                baseConfig.setAppName(appInfo.getAppName())
                baseConfig.setChannel(appInfo.getTweakedChannel())
                baseConfig.setUpdateVersionCode(appInfo.getUpdateVersionCode())
                baseConfig.setVersionCode(appInfo.getVersionCode())
                baseConfig.setVersionName(appInfo.getVersion())
                return com.bytedance.push.configuration.b(baseConfig,
                    getHost(pushConfig), isI18n())
            }

            override fun getProcess(): String? {
                return ProcessUtils.getProcessName(context)
            }

            override fun isDebug(): Boolean {
                return isDebugMode(context)
            }

            override fun getEventSender(): com.bytedance.push.interfaze.h {
                return PushEventSender()
            }

            // STRATEGY_NOT_USE goes together with the null service that getFrontierService
            // returns.
            override fun getFrontierMode(): com.bytedance.push.frontier.a_2 {
                return com.bytedance.push.frontier.a_2.STRATEGY_NOT_USE
            }

            override fun getFrontierService(): com.bytedance.push.frontier.interfaze.a_2? {
                return null
            }

            // This returns true whenever PushHelper.isPingEnabled() holds, and otherwise the base
            // class decides.
            override fun c(): Boolean {
                if (PushHelper.isPingEnabled()) {
                    return true
                }
                return super.c()
            }

            override fun enableAutoStart(): Boolean {
                return false
            }

            override fun getPushLifeAdapters(): MutableList<com.ss.android.message.b> {
                return mutableListOf<com.ss.android.message.b>(com.ss.android.newmedia.redbadge.f())
            }
        });
        // This step runs after initOnApplication, under the same ping check that c() uses.
        if (PushHelper.isPingEnabled()) {
            com.ss.android.message.util.b.a(context, "com.xiaomi.push.service.receivers.PingReceiver", false)
        }
    }

    /**
     * PushHelper.start runs on every call, but compareAndSet flips the flag only once, and later
     * calls leave it true.
     */
    fun startPush(context: Context) {
        PushService.b().d("gsdk_push_service", "init -> start push")
        PushHelper.start(context)
        pushStarted.compareAndSet(false, true)
    }

    fun isPushStarted(): Boolean {
        return pushStarted.get()
    }

    /**
     * This takes its own PushConfig argument; the default k client is installed in every process,
     * and the rest runs only in the main process.
     */
    fun initPushSettings(context: Context, pushConfig: PushConfig) {
        PushService.b().v("gsdk_push_service", "start init push setting and TTNet")
        val netClient = ModuleManager.getService(INetService::class.java)!!
            .newTTLogNetworkClient(context)
        k.setDefault(NetworkClientAdapter(netClient))

        if (ProcessUtils.isInMainProcess(context)) {
            (context.applicationContext as Application).registerActivityLifecycleCallbacks(
                ActivityCallbacks())
            com.ss.android.pushmanager.client.b.getInstance().notifyAllowNetwork(context, true)
            com.ss.android.pushmanager.client.b.getInstance().notifyShutPushOnStopService(context, false)

            com.ss.android.newmedia.redbadge.setting.a_2.getInstance(context)
                .setIsDesktopRedBadgeShow(pushConfig.redBadgeShow)

            // For example, redMaxShowTime 0 and an empty redStrategy give
            // {"query_waiting_duration":30,"max_show_times":4,"strategy":"default_strategy"},
            // while 6 and "s" give 30, 6 and "s"; zero counts as unset.
            var argJson = JSONObject().apply {
                put("query_waiting_duration", 30)
                if (pushConfig.redMaxShowTime != 0) {
                    put("max_show_times", pushConfig.redMaxShowTime)
                } else {
                    put("max_show_times", 4)
                }
                if (pushConfig.redStrategy.isEmpty()) {
                    put("strategy", "default_strategy")
                } else {
                    put("strategy", pushConfig.redStrategy)
                }
            }

            val settings = com.ss.android.newmedia.redbadge.setting.a_2.getInstance(context)
            settings.setDesktopRedBadgeArgs(argJson.toString())
            // Status event 0 is recorded only when the main-process branch ran.
            PushService.a().monitorEvent("gsdk_push_status", 0)
        }
    }

    /**
     * For example, in the i18n branch with an empty appOverseaHost, I18nUtils.isAmerica() picks
     * the fixed US host and otherwise the international one; outside it, an empty appDomesticHost
     * yields the empty string.
     */
    private fun getHost(pushConfig: PushConfig): String {
        var currentHost = ""
        if (isI18n()) {
            if (pushConfig.appOverseaHost.isEmpty()) {
                currentHost = if (I18nUtils.isAmerica()) {
                    "https://push-us.example"
                } else {
                    "https://push-intl.example"
                }
            } else {
                currentHost = pushConfig.appOverseaHost
            }
        } else {
            if (pushConfig.appDomesticHost.isNotEmpty()) {
                currentHost = pushConfig.appDomesticHost
            }
        }
        PushService.b().d("gsdk_push_service", "getHost -> current host:$currentHost")
        return currentHost
    }

    /**
     * The !! throws NullPointerException if ICoreInternalService is not registered, and either
     * source alone turns debug mode on.
     */
    private fun isDebugMode(context: Context): Boolean {
        val service: ICoreInternalService =
            ModuleManager.getService(ICoreInternalService::class.java)!!
        return service.getSdkConfig().mIsDebug
                || SpUtil.getSharedPreferences(debugFlagKey, context, false)
    }

    /**
     * The literal starts with itself, so this returns true and getHost takes the overseas branch.
     */
    private fun isI18n(): Boolean {
        // the build flavor name is inlined here
        return "i18n".startsWith("i18n")
    }

}
