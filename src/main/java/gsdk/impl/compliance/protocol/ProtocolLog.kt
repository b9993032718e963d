/*
 * Sends compliance-protocol log lines to two sinks: the local log service under one fixed module
 * tag, and the SDK monitor as a structured "game_debug_monitor" event. logError and logW differ
 * only in the log level and the logType string they record.
 */
package gsdk.impl.compliance.protocol

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService
import org.json.JSONObject

object ProtocolLog {

    /**
     * Looked up once, when the object is first used; if the service is absent then, local logging
     * is skipped for the whole process while monitor events still go out.
     */
    private val logService: IGLogService? = ModuleManager.getService(IGLogService::class.java)
    private const val logTag = "gsdk_protocol"

    @JvmStatic
    fun logError(tag: String, msg: String) {
        logService?.e(logTag, tag + msg)
        monitorLog("ERROR", tag, msg)
    }

    @JvmStatic
    fun logW(tag: String, msg: String) {
        logService?.w(logTag, tag + msg)
        monitorLog("WARN", tag, msg)
    }

    /**
     * Unlike logService, the monitor service is looked up again on every call.
     */
    private fun monitorLog(logType: String, tag: String, message: String) {
        val jsonObject = JSONObject()
        jsonObject.putOpt("logType", logType)
        jsonObject.putOpt("module", logTag)
        jsonObject.putOpt("tag", tag)
        jsonObject.putOpt("message", message)
        ModuleManager.getService(ISdkMonitorLogService::class.java)?.monitorCommonLog("game_debug_monitor", jsonObject)
    }
}
