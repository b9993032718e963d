/*
 * Logs cookie-switch messages locally under gsdk_Cookie and reports each one as a
 * game_debug_monitor event to the main internal service and, when present, the SDK monitor
 * service.
 */
package gsdk.impl.compliance.cookie

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService
import org.json.JSONObject

/**
 * 饼干开关日志
 */
object CookieLog {
    private const val TAG = "gsdk_Cookie"

    private val logService = ModuleManager.getService(IGLogService::class.java)

    @JvmStatic
    fun logDebug(tag: String, msg: String) {
        // The caller tag and message are joined with no separator, so tag CookieManager and
        // message queryCookieSwitchStatus() log as CookieManagerqueryCookieSwitchStatus().
        logService?.d(TAG, tag + msg)
        reportMonitor("DEBUG", tag, msg)
    }


    private fun reportMonitor(logType: String, tag: String, message: String) {
        val json = JSONObject().apply {
            putOpt("logType", logType)
            // The monitor module field is lowercased, so it reads gsdk_cookie.
            putOpt("module", TAG.lowercase())
            putOpt("tag", tag)
            putOpt("message", message)
        }
        ModuleManager.getService(IMainInternalService::class.java)!!.apply {
            monitorCommonLog("game_debug_monitor", json)
        }
        ModuleManager.getService(ISdkMonitorLogService::class.java)?.apply {
            monitorCommonLog("game_debug_monitor", json)
        }
    }
}
