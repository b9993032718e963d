/*
 * Process-wide registry for the replay module. init stores the context, debug flag, app id and the
 * monitor, app-log, scene and network sinks; only the first call does this, and later calls return
 * without changing anything. The forwarding methods below pass each call to whichever sink is set
 * and do nothing when it is null, so they are harmless before init. The native library loader is
 * built lazily by reflection from soLoaderName and cached until that name changes.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

import android.app.Application
import android.content.Context
import android.util.Log
import org.json.JSONObject

object ReplayManager {

    const val REPLAY_SDK_VERSION = "3.14.0.0"

    var debug = false

    var context: Application? = null

    var sInit = false

    /**
     * 业务方的appId
     */
    var appId: String? = null

    /**
     * 授权类型
     */
    var authType = AUTH_TYPE_GSDK

    /**
     * 独立应用的access token
     */
    var indieAccessToken: String? = null

    var sMonitor: IMonitor? = null

    var isSandbox = false

    private var sApplog: IAppLog? = null

    var sGpmMonitor: IGpmMonitor? = null

    /**
     * 对端进程主进程名字
     */
    var mainProcessName: String? = null

    var sNetClient: INetClient? = null

    var useGPMDomain = true

    var innerConfig: IInnerReplayConfig? = null

    private var packageName: String? = null

    /**
     * Assigning a new name drops the cached loader, so the next getLibraryLoader call builds one
     * from the new class name.
     */
    var soLoaderName: String? = null
        set(value) {
            //soLoader 设置变了，重新初始化soLoader
            if (initLibLoader) {
                initLibLoader = false
                libLoader = null
            }
            field = value
        }

    var initLibLoader: Boolean = false
    var libLoader: Any? = null

    const val AUTH_TYPE_GSDK = 0
    const val AUTH_TYPE_INDIE = 1

    fun isInit(): Boolean {
        return sInit
    }

    fun init(
        context: Context, debug: Boolean, appId: String?, monitor: IMonitor?,
        applog: IAppLog?,
        gpmMonitor: IGpmMonitor?,
        netClient: INetClient?
    ) {
        if (sInit) {
            return
        }
        // The check also accepts null, so a null application context sets context to null. A
        // context that is neither null nor an Application leaves the field as it was.
        if (context.applicationContext is Application?){
            this.context = context.applicationContext as Application?
        }
        this.debug = debug
        sInit = true
        this.appId =  appId
        sMonitor = monitor
        sApplog = applog
        sGpmMonitor = gpmMonitor
        sNetClient = netClient
        this.packageName = context.packageName
    }

    /**
     * After the first attempt the cached result is returned even when it is null. An empty or
     * missing name, or a class that fails to load or instantiate, still marks the loader as
     * initialised. For example, soLoaderName = "" yields null, and later calls skip reflection.
     */
    fun getLibraryLoader(): Any? {
        if (initLibLoader) {
            return libLoader
        }
        soLoaderName?.let {
            if (it.isEmpty()) return@let
            try {
                libLoader = Class.forName(this.soLoaderName!!)!!.newInstance()
            } catch (e: Exception) {
                Log.w(CommonUtil.MONITOR_DEBUG_SERVICE_NAME, "soLoader $it not found!")
            }
        }
        initLibLoader = true
        return libLoader
    }

    fun monitorEvent(
        serviceName: String?,
        category: JSONObject?,
        metric: JSONObject?,
        logExtr: JSONObject?
    ) {
        sMonitor?.monitorEvent(serviceName, category, metric, logExtr)
    }

    /**
     * Unlike the three-argument form, this one always asks for the prefix.
     */
    fun sendLog(event: String?, eventParams: JSONObject?) {
        sApplog?.sendLog(true, event, eventParams)
    }

    /**
     * 发送log方法
     * @param addPrefix 是否加前缀
     * @param event 事件名
     * @param eventParams 事件参数
     */
    fun sendLog(addPrefix: Boolean, event: String?, eventParams: JSONObject?) {
        sApplog?.sendLog(addPrefix, event, eventParams)
    }

    fun sendLogV1(event: String?, eventParams: JSONObject?) {
        sApplog?.sendLogV1(event, eventParams)
    }

    fun logSceneStart(sceneName: String?, module: String?, extra: Map<String, Any?>?) {
        sGpmMonitor?.logSceneStart(sceneName, module, extra)
    }

    fun logSceneInfo(sceneName: String?, module: String?, key: String?, value: Int) {
        sGpmMonitor?.logSceneInfo(sceneName, module, key, value)
    }

    fun logSceneEnd(sceneName: String?, module: String?, upload: Boolean) {
        sGpmMonitor?.logSceneEnd(sceneName, module, upload)
    }

    /**
     * Each identity getter falls back to an empty string or 0 when innerConfig has not been
     * assigned.
     */
    fun getDeviceId() = innerConfig?.getDeviceId() ?: ""

    fun getRegion() = innerConfig?.getRegion() ?: 0

    fun getHost() = if (ReplayManager.isSandbox) innerConfig?.getHost() ?: "" else innerConfig?.getHost() ?: ""

    fun getPackageName() = packageName ?: ""

}
