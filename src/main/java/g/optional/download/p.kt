/*
 * One monitor for the downloader: a(q) must run first, setting report urls and the header for the
 * app id; until then monitorEvent drops events.
 */
package g.optional.download

import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils
import com.ss.android.socialbase.downloader.depend.IDownloadMonitorListener
import org.json.JSONObject

/**
 * The downloader's monitor: how each download ended goes to the SDK monitor of the app id, with
 * the app's version and device id.
 */
class p private constructor() : IDownloadMonitorListener {

    @Volatile
    private var environment: q? = null

    fun a(environment: q) {
        this.environment = environment
        val aid = environment.c()
        environment.h()?.let { domains ->
            SDKMonitorUtils.setDefaultReportUrl(aid, domains.map { "https://$it/monitor/collect/" })
        }
        val header = JSONObject()
            .put("app_version", environment.f())
            .put("update_version_code", environment.a())
            .put("package_name", environment.g())
            .put("host_sdk", environment.d())
        SDKMonitorUtils.initMonitor(environment.e(), aid, header, null)
    }

    override fun monitorEvent(serviceName: String, status: Int, data: JSONObject) {
        val env = environment ?: return
        // The device id is read on every event, since it may still be empty when a(q) runs.
        data.put("device_id", env.b())
        SDKMonitorUtils.getInstance(env.c()).monitorStatusAndDuration(serviceName, status, null, data)
    }

    companion object {
        private val instance = p()

        @JvmStatic
        fun a(): p = instance
    }
}
