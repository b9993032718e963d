/*
 * Writes age-gate log lines to the local log service under the fixed tag gsdk_agegate and mirrors
 * each one as a structured monitor event. Every public entry point ends in reportMonitor, which
 * builds one JSON object and sends it to two monitor services under the event name
 * game_debug_monitor.
 */
package gsdk.impl.compliance.agegate

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService
import org.json.JSONObject

object AgeGateLog {
    private val TAG = "gsdk_agegate"

    /**
     * Looked up once when the object is first used; if it is null, local logging is skipped but
     * monitor reporting still runs.
     */
    private val logService = ModuleManager.getService(IGLogService::class.java)

    @JvmStatic
    fun logDebug(tag: String, msg: String) {
        logService?.d(TAG, tag + msg);
        reportMonitor("DEBUG", tag, msg);
    }

    @JvmStatic
    fun logWarn(tag: String, msg: String) {
        logService?.w(TAG, tag + msg);
        reportMonitor("WARN", tag, msg);
    }

    /**
     * 日志上报
     */
    @JvmStatic
    fun logFormatted(tag: String, format: String, vararg args: Any) {
        // Formatted messages are sent at WARN level, not DEBUG.
        val msg = String.format(format, *args)
        logWarn(tag, msg)
    }

    private fun reportMonitor(logType: String, tag: String, message: String) {
        val json = JSONObject().apply {
            putOpt("logType", logType)
            putOpt("module", TAG)
            putOpt("tag", tag)
            putOpt("message", message)
        }
        // IMainInternalService must be registered, since !! throws otherwise; the second service
        // is optional and skipped when absent.
        ModuleManager.getService(IMainInternalService::class.java)!!.apply {
            monitorCommonLog("game_debug_monitor", json)
        }
        ModuleManager.getService(ISdkMonitorLogService::class.java)?.apply {
            monitorCommonLog("game_debug_monitor", json)
        }
    }
}
