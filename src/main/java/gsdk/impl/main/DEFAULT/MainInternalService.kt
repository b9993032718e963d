/*
 * One object implements four service interfaces, and SdkApplication registers it under each of
 * them, so modules get the same config and app context whichever interface they ask for. V3 events
 * go through AppLogNewUtils, other events go through AppLog.recordMiscLog, and monitor calls pass
 * straight to SdkMonitorManager. The platform answers the device questions: the network class, the
 * current language, and a locale switch on a context's resources. Raw config keys back the channel
 * config and the link channel.
 */
package gsdk.impl.main.DEFAULT

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.core.applog.ApplogUtils
import com.bytedance.ttgame.core.init.LifecycleCallbackAdapter
import com.bytedance.ttgame.core.scheduler.SchedulerService
import com.bytedance.ttgame.core.sdkmonitor.SdkMonitorManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.lifecycle.ILifecycleService
import com.bytedance.ttgame.main.internal.log.LogManager
import com.bytedance.ttgame.rocketapi.IRocketApi
import com.ss.android.common.applog.AppLog
import com.ss.android.common.applog.TeaAgent
import com.ss.android.common.lib.AppLogNewUtils
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ExecutorService

/**
 * The core's services to the modules, over the event log, the SDK monitor and the shared
 * executors.
 */
class MainInternalService(
    private val app: Application,
    private val config: SdkConfig
) : IMainInternalService, ICoreInternalService, ILifecycleService, IRocketApi {

    override fun getSdkConfig(): SdkConfig = config

    override fun isDebug(): Boolean = config.mIsDebug

    override fun getAppContext(): Context = app

    /**
     * Read from the event log on each call. Nothing is cached here.
     */
    override fun getDeviceId(): String = TeaAgent.getServerDeviceId()

    override fun sendLog(eventName: String, params: JSONObject?) {
        AppLogNewUtils.onEventV3(eventName, params ?: JSONObject())
    }

    override fun sendLog(isV3: Boolean, eventName: String, params: JSONObject?) {
        // With false, the event name becomes the misc log's type, and the app itself is passed as
        // the context.
        if (isV3) sendLog(eventName, params) else recordMiscLog(app, eventName, params)
    }

    override fun sendItfStatistics(eventName: String, params: Map<String, *>?) {
        // A null map becomes an empty JSON object, and the event always goes out as V3.
        sendLog(eventName, JSONObject(params ?: emptyMap<String, Any>()))
    }

    override fun getExecutor(type: Int): ExecutorService = SchedulerService.getInstance().getExecutor(type)

    override fun monitorCommonLog(logType: String?, json: JSONObject?) {
        SdkMonitorManager.monitorCommonLog(logType, json)
    }

    override fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
        SdkMonitorManager.monitorEvent(serviceName, category, metric, extra)
    }

    override fun alog(level: IMainInternalService.LogLevel, tag: String, msg: String) {
        LogManager.log(level, tag, msg)
    }

    @Suppress("DEPRECATION")
    override fun getCurrentNetState(context: Context?): Int {
        // Returns -1 with no context or manager and 0 with no active network. Wi-Fi is checked
        // first, so a network with both transports gives 1. Cellular gives 2 to 5 by generation,
        // for example LTE gives 4, and any type not listed, such as HSPA+, gives -1.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return -1
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return 0
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> when (
                (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.dataNetworkType) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE -> 2
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSPA -> 3
                TelephonyManager.NETWORK_TYPE_LTE -> 4
                TelephonyManager.NETWORK_TYPE_NR -> 5
                else -> -1
            }
            else -> -1
        }
    }

    @Suppress("DEPRECATION")
    override fun changeContextLocale(context: Context?) {
        val resources = context?.resources ?: return
        // Works on a copy of the configuration, then applies the copy back to the same Resources
        // object.
        val configuration = Configuration(resources.configuration)
        // Uses only the default locale's language code, so the region is dropped. A default of
        // en-US sets plain en.
        configuration.setLocale(Locale(getCurrentLanguage()))
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    override fun appLogUpdateCustomHeaders() {
        ApplogUtils.updateCustomHeaders()
    }

    override fun getChannelOp(context: Context?): String? = config.channelOp

    /**
     * Turns the top-level keys of channel_config into a map, with nested objects left as JSON
     * values. A missing key, or one that is not an object, gives an empty map.
     */
    override fun getChannelConfig(): Map<String, Any?> =
        config.rawConfig.optJSONObject("channel_config")?.let { json -> json.keys().asSequence().associateWith { json.opt(it) } }
            ?: emptyMap()

    /**
     * A missing or empty link_channel becomes null.
     */
    override fun getPangoLinkChannel(context: Context?): String? =
        config.rawConfig.optString("link_channel", "").ifEmpty { null }

    override fun recordMiscLog(context: Context?, logType: String, params: JSONObject?) {
        AppLog.recordMiscLog(context, logType, params)
    }

    override fun getCurrentLanguage(): String = Locale.getDefault().language

    override fun registerActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        // Adds the callback to LifecycleCallbackAdapter's shared list rather than registering it
        // with the Application.
        LifecycleCallbackAdapter.callbacks.add(callback)
    }
}
