/*
 * Builds the URL for an event-log request by appending common query parameters. The values come
 * from the event agent's ids, the main service's SDK config, the app's version code and the OS
 * release. The input is parsed once, and each candidate parameter is checked against that parsed
 * query. Only missing, non-empty ones are appended through a builder, so a value already in the
 * URL always wins.
 */
package gsdk.impl.main.DEFAULT

import android.net.Uri
import android.os.Build
import com.bytedance.ttgame.core.applog.BaseAppLogContextHolder
import com.bytedance.ttgame.core.coredata.SdkCoreData
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.sdk.module.utils.AppInfoUtil
import com.ss.android.common.applog.TeaAgent

/**
 * Adds the event log's common parameters to a request URL: the device and install ids, the app
 * id and channel, and the app and OS versions. A parameter the URL already has is kept.
 */
class TeaAgentAdapter : BaseAppLogContextHolder.TeaAgentContext {
    override fun addCommonParams(url: String?, isApi: Boolean): String {
        // A null URL becomes "" and an empty one is returned as it is, so neither is parsed.
        if (url.isNullOrEmpty()) return url ?: ""
        val uri = Uri.parse(url)
        val config = ModuleManager.getService(IMainInternalService::class.java)?.sdkConfig
        // A linked map keeps insertion order, so appended parameters always run from device_id to
        // os_version; with no main service registered, aid and channel are null and get skipped.
        val params = linkedMapOf(
            "device_id" to TeaAgent.getServerDeviceId(),
            "iid" to TeaAgent.getInstallId(),
            "aid" to config?.appId,
            "channel" to config?.channel,
            "version_code" to AppInfoUtil.getAppVersionCode(SdkCoreData.appContext).toString(),
            "device_platform" to "android",
            "os_version" to Build.VERSION.RELEASE
        )
        val builder = uri.buildUpon()
        for ((key, value) in params) {
            // Example: a query that already holds aid=5 keeps 5 and gets no second aid; a null or
            // empty value, such as an install id not yet known, is never appended.
            if (!value.isNullOrEmpty() && uri.getQueryParameter(key) == null) {
                builder.appendQueryParameter(key, value)
            }
        }
        return builder.build().toString()
    }
}
