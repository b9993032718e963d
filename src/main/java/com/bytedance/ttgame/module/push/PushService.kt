/*
 * Builds a PushConfig from the game's raw SDK config and hands it to the PushManager singleton for
 * both the settings step and the init step; startPush needs no config. The config is rebuilt on
 * every call, so each step reads the game config as it stands at that moment. Monitor and the
 * companion give push code one path to the SDK's file log, its monitor and its logger.
 */
package com.bytedance.ttgame.module.push

import android.content.Context
import com.bytedance.ttgame.core.sdkmonitor.SdkMonitorManager
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.module.push.api.IPushService
import com.bytedance.ttgame.module.push.api.PushConfig
import gsdk.impl.push.DEFAULT.PushManager

/**
 * The push module's service. Its boot tasks call it: Task applies the settings, then
 * PushBootTaskInitPush initialises the push SDK and PushBootTaskStart starts it. The settings come
 * from the game's config (push_red_badge_show, push_red_max_show_time, push_red_strategy,
 * push_app_oversea_host, push_app_domestic_host).
 */
class PushService : IPushService {

    fun initPushSettings(context: Context) {
        PushManager.getInstance().initPushSettings(context, pushConfig())
    }

    fun initPush(context: Context) {
        PushManager.getInstance().init(context, pushConfig())
    }

    fun startPush(context: Context) {
        PushManager.getInstance().startPush(context)
    }

    /**
     * Keys missing from the config give false, 0 or an empty string.
     */
    private fun pushConfig(): PushConfig {
        // The main internal service must be registered before any push step runs, or the !!
        // throws.
        val json = ModuleManager.getService(IMainInternalService::class.java)!!.sdkConfig.rawConfig
        return PushConfig(
            redBadgeShow = json.optBoolean("push_red_badge_show", false),
            redMaxShowTime = json.optInt("push_red_max_show_time", 0),
            redStrategy = json.optString("push_red_strategy", ""),
            appOverseaHost = json.optString("push_app_oversea_host", ""),
            appDomesticHost = json.optString("push_app_domestic_host", "")
        )
    }

    /** The push module's file log (alog) and its status events to the SDK monitor. */
    object Monitor {
        /**
         * Writes at debug level. When the main internal service is missing, the line is dropped
         * and nothing throws.
         */
        fun d(tag: String, msg: String) {
            ModuleManager.getService(IMainInternalService::class.java)
                ?.alog(IMainInternalService.LogLevel.DEBUG, tag, msg)
        }

        /** status: 0 settings applied, 1 pass-through message, 3 notification clicked. */
        fun monitorEvent(serviceName: String, status: Int) {
            // Sends only the service name and status, with null for both remaining arguments.
            SdkMonitorManager.monitorStatusAndDuration(serviceName, status, null, null)
        }
    }

    /**
     * The logger is looked up on each access, so the log service must be registered before first
     * use or the !! throws.
     */
    companion object {
        /** The SDK's log; Java reads it as PushService.Companion.getLogger(). */
        val logger: IGLogService
            get() = ModuleManager.getService(IGLogService::class.java)!!

        /**
         * Returns the same object as PushService.Monitor.
         */
        fun a(): Monitor = Monitor

        /**
         * Returns the same service as logger, through the same !! lookup.
         */
        fun b(): IGLogService = logger
    }
}
