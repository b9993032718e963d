/*
 * Logs a debug message through the GLog service when present, and also sends it as a
 * game_debug_monitor event with logType, tag and message to both monitor services.
 */
package gsdk.impl.main.DEFAULT

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService
import org.json.JSONObject

object DebugLogger {
    /**
     * Looked up once, when the object is first used; if the service isn't registered then, local
     * logging stays skipped for the process's lifetime.
     */
    private val gLogService = ModuleManager.getService(IGLogService::class.java)

    @JvmStatic
    fun debug(tag: String, msg: String){
        gLogService?.d(tag, msg)
        reportLog(tag, "DEBUG", msg)
    }

    private fun reportLog(tag: String?, logType: String?, message: String?) {
        val extra = JSONObject()
        extra.putOpt("logType", logType)
        extra.putOpt("tag", tag)
        extra.putOpt("message", message)
        ModuleManager.getService(IMainInternalService::class.java)?.monitorCommonLog("game_debug_monitor", extra)
        ModuleManager.getService(ISdkMonitorLogService::class.java)?.monitorCommonLog("game_debug_monitor", extra)
    }
}
