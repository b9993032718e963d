/*
 * Sets up one SDK monitor under a fixed app id and forwards SDK-internal performance, API, SLA and
 * custom logs to it. initMonitor builds a JSON header of device, channel, app and SDK version
 * data. It chooses the settings and collect URLs from a cached domain switch, then passes the
 * header and a callback object to SDKMonitorUtils. The callback supplies the session id and common
 * params. Each reporting method checks checkSetting first, then fetches the same instance with
 * SDKMonitorUtils.getInstance(SDK_APP_ID), so every log goes to the id that initMonitor
 * configured.
 */
package com.bytedance.ttgame.core.sdkmonitor

import android.content.Context
import com.bytedance.framwork.core.sdkmonitor.SDKMonitor
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.framework.module.util.isCnFlavor
import com.bytedance.ttgame.framework.module.util.isI18nFlavor
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService
import com.bytedance.ttgame.sdk.module.utils.AppInfoUtil
import gsdk.impl.core.DEFAULT.MonitorUrls
import org.json.JSONObject

/**
 * Desc: 性能日志监控管理，用于初始化sdk监控并记录sdk内部日志
 */
object SdkMonitorManager : ISdkMonitorLogService {

    // sdk监控appId
    private const val SDK_APP_ID = "<sdk_monitor_app_id>"

    /**
     * Cache key read in initMonitor to decide which domain the monitor URLs use.
     */
    private const val SETTINGS_ID = "monitor_domain_switch"
    /**
     * Starts true and is overwritten on each initMonitor call before any URL is built. It stays
     * true when the cache service is missing or holds no value for the key.
     */
    private var mUseGPMDomain = true


    override fun initMonitor(
        context: Context,
        did: String,
        config: SdkConfig,
        headers: Map<String, String>?,
        dataProvider: ISdkMonitorLogService.DataProvider,
    ) {
        // Returning here skips everything below, including the config and report URL setup.
        if (!checkSetting()) {
            return
        }

        val monitorHeader = JSONObject().apply {
            put("device_id", did)
            put("channel", config.channel)
            put("host_aid", config.appId)
            // The two flavors read opposite fields: a CN build reports sdkVersion and any other
            // build reports globalSdkVersion. The !! throws if IGameSdkConfigService is not
            // registered with ModuleManager.
            put(
                "app_version",
                if (isCnFlavor()) ModuleManager.getService(IGameSdkConfigService::class.java)!!.sdkVersion
                else ModuleManager.getService(IGameSdkConfigService::class.java)!!.globalSdkVersion
            )
            // A value of 0 counts as unset. For example, updateVersionCode 0 falls back to the
            // version code read from the context, while 315 is kept as is.
            put("update_version_code", config.updateVersionCode.let { if (it == 0) AppInfoUtil.getAppVersionCode(context) else it })
            put("git_sha", "35e2e7ac")
            put("git_branch", "release_3.15.1.0")
            put("sdkVersion", ModuleManager.getService(IGameSdkConfigService::class.java)!!.getSdkVersion())
            put("gm_patch_version", ModuleManager.getService(IGameSdkConfigService::class.java)!!.getGMPatchVersion())

            // Caller headers are written last, so a key such as "channel" or "device_id" in
            // headers replaces the value set above.
            headers?.forEach {
                put(it.key, it.value)
            }
        }

        val iCacheService = ModuleManager.getService(ICacheService::class.java)
        // Falls back to true both when the service is null and when optBoolean returns its
        // default.
        mUseGPMDomain = iCacheService?.optBoolean(SETTINGS_ID, true) ?: true



        // config接口
        SDKMonitorUtils.setConfigUrl(SDK_APP_ID, mutableListOf(MonitorUrls.getSettingsUrl(mUseGPMDomain)))

        // 收集接口
        SDKMonitorUtils.setDefaultReportUrl(SDK_APP_ID, mutableListOf(MonitorUrls.getCollectUrl(mUseGPMDomain)))

        // When applicationContext is null the monitor is not initialised, but the URLs set just
        // above stay registered.
        if (context.applicationContext != null) {
            SDKMonitorUtils.initMonitor(
                context,
                SDK_APP_ID,
                monitorHeader,
                object : SDKMonitor.b, SDKMonitor.c {
                    // Asked of dataProvider on every call, so the session id follows the
                    // provider's current value.
                    override fun getSessionId(): String = dataProvider.provideSessionId()

                    // A new map is built on each call. An i18n build gets gm_region "oversea" plus
                    // oversea "1" and reports globalSdkVersion. Any other build gets "domestic",
                    // no oversea key and sdkVersion. This is the reverse of the flavor check used
                    // for app_version.
                    override fun getCommonParams(): Map<String, String> {
                        val params = mutableMapOf<String, String>()
                        params["gm_region"] = if (isI18nFlavor()) "oversea" else "domestic"
                        val gmVersion: String? = if (isI18nFlavor()) ModuleManager.getService(IGameSdkConfigService::class.java)!!.globalSdkVersion else ModuleManager.getService(IGameSdkConfigService::class.java)!!.sdkVersion
                        // A null version leaves gm_version out of the map instead of sending an
                        // empty string.
                        if (gmVersion != null) {
                            params["gm_version"] = gmVersion
                        }
                        // A null appId is sent as an empty string, so host_appid is always
                        // present.
                        params["host_appid"] = config.appId ?: ""
                        if (isI18nFlavor()) {
                            params["oversea"] = "1"
                        }
                        params["game_sdk_type"] = "gsdk"
                        return params
                    }
                })
        }
    }

    /**
     * 性能监控
     * @param serviceName 打点name
     * @param status 状态，为空时按0上报
     * @param categoryJo 打点category
     * @param metricJo 性能指标
     */
    fun monitorStatusAndDuration(
        serviceName: String?,
        status: Int?,
        categoryJo: JSONObject?,
        metricJo: JSONObject?
    ) {
        if (!checkSetting()) {
            return
        }
        SDKMonitorUtils.getInstance(SDK_APP_ID).monitorStatusAndDuration(
            serviceName,
            status ?: 0,
            categoryJo,
            metricJo
        )
    }

    /**
     * 上报通用日志
     * @param logType log类型
     * @param json json格式消息内容
     */
    override fun monitorCommonLog(logType: String?, json: JSONObject?) {
        if (!checkSetting()) {
            return
        }
        SDKMonitorUtils.getInstance(SDK_APP_ID)
            .monitorCommonLog(logType, json)
    }

    /**
     * 自定义日志
     * @param logType log类型
     */
    override fun monitorEvent(
        logType: String?,
        resloveJo: JSONObject?,
        metircJo: JSONObject?,
        dimensionJo: JSONObject?
    ) {
        if (!checkSetting()) {
            return
        }
        SDKMonitorUtils.getInstance(SDK_APP_ID)
            .monitorEvent(logType, resloveJo, metircJo, dimensionJo)
    }


    /**
     * 获取对应日志是否开启
     */
    fun getLogTypeSwitch(logType: String): Boolean {
        // Unlike the reporting methods, this has no checkSetting guard and reads the switch
        // straight from the instance.
        return SDKMonitorUtils.getInstance(SDK_APP_ID).getLogTypeSwitch(logType)
    }

    /**
     * api监控
     */
    fun monitorApiError(
        startTime: Long,
        endTime: Long,
        resultJson: String?,
        apiAll: String?,
        host: String?,
        port: Int,
        params: JSONObject?
    ) {
        if (!checkSetting()) {
            return
        }
        SDKMonitorUtils.getInstance(SDK_APP_ID)
            .monitorApiError(
                startTime,
                endTime,
                resultJson,
                apiAll,
                host,
                port,
                params
            )
    }


    /**
     * sla监控
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param appId appId
     * @param traceId traceId
     * @param apiAll api 方法
     * @param port port
     * @param extJson extJson
     */
    fun monitorSLA(
        startTime: Long,
        endTime: Long,
        appId: String?,
        traceId: String?,
        apiAll: String?,
        port: Int,
        extJson: JSONObject
    ) {
        if (!checkSetting()) {
            return
        }
        SDKMonitorUtils.getInstance(SDK_APP_ID)
        SDKMonitorUtils.getInstance(SDK_APP_ID)
            .monitorSLA(
                startTime,
                endTime,
                appId,
                traceId,
                apiAll,
                port,
                extJson
            )
    }

    private fun checkSetting(): Boolean {
        return true
    }
}
