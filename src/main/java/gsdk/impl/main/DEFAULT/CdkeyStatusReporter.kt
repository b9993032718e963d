/*
 * Reports a cdkey status as one monitor event, nesting any error details under an extra object;
 * the monitor log service must be registered, because the lookup is force-unwrapped.
 */
package gsdk.impl.main.DEFAULT

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService
import org.json.JSONObject

object CdkeyStatusReporter {
    fun reportStatus(status: Int, errorCode: Int? = null, errorMsg: String? = null) {
        val logContent = JSONObject().put("status", status)
        val categoryContent = JSONObject().apply {
            // Only status 1 carries the error code and message; any other status sends an empty
            // extra object.
            if (status == 1) {
                put("error_code", errorCode)
                put("error_msg", errorMsg)
            }
        }
        val logExtra = JSONObject().put("extra", categoryContent)
        (ModuleManager.getService(ISdkMonitorLogService::class.java))!!.monitorEvent(
            "gsdk_cdkey_service",
            logContent,
            null,
            logExtra
        )
    }
}
