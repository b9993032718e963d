/*
 * Splits each request by its HTTP status into one of two monitor reports, and does nothing while
 * the monitor is off.
 */
package com.bytedance.ttgame.core.monitor

import android.app.Application
import com.bytedance.ttgame.core.sdkmonitor.SdkMonitorManager
import com.bytedance.ttnet.TTNetInit
import org.json.JSONObject

/**
 * Reports each network request to the SDK monitor once MonitorManager is on: failures as api
 * errors, the rest as SLA samples.
 */
class TTNetMonitorHook(private val app: Application) : TTNetInit.MonitorHook {
    override fun monitorApi(startTime: Long, endTime: Long, url: String, host: String, status: Int, traceId: String?) {
        if (!MonitorManager.enabled) return
        val params = JSONObject().put("status", status).put("process", app.packageName)
        // Statuses 200 through 399 count as success, so a 302 goes to the SLA report, while a 404,
        // a 500 or a status of 0 goes to the api error report. Both reports carry the status and
        // the app's package name.
        if (status !in 200..399) {
            SdkMonitorManager.monitorApiError(startTime, endTime, null, url, host, 0, params)
        } else {
            SdkMonitorManager.monitorSLA(startTime, endTime, null, traceId, url, 0, params)
        }
    }
}
