/*
 * Bridges the share library's monitoring hooks to the SDK monitor and to the main internal
 * service. Initialization adds app version fields to the common parameters, picks the config and
 * report URLs, then starts the monitor for the given aid. Each later monitor event is sent under
 * that aid with its log extra. App log and ALog events go to IMainInternalService, which is looked
 * up through ModuleManager on every call.
 */
package gsdk.impl.share.DEFAULT

import android.content.Context
import com.bytedance.framwork.core.sdkmonitor.SDKMonitor
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils
import com.bytedance.ttgame.framework.module.util.isI18nFlavor
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.sdk.module.utils.AppInfoUtil
import com.bytedance.ttgame.sdk.module.utils.I18nUtils
import com.bytedance.ug.sdk.share.api.depend.e
import com.bytedance.ug.sdk.share.api.entity.k
import org.json.JSONException
import org.json.JSONObject

internal class ShareMonitorAdapter : e {
    private val domainCn = "https://metrics-us.example"
    private val domainOversea = "https://metrics-global.example"

    override fun onSDKMonitorEvent(aid: String, monitorEntity: k?) {
        if (monitorEntity == null) {
            return;
        }

        // An entity's own logExtra is sent as is; only when it is missing is one built from
        // category and metric, skipping whichever is null.
        var logExtra = monitorEntity.logExtra;
        if (logExtra == null) {
            logExtra = JSONObject();
            try {
                if (monitorEntity.category != null) {
                    logExtra.put("category", monitorEntity.category);
                }
                if (monitorEntity.metric != null) {
                    logExtra.put("metric", monitorEntity.metric);
                }
            } catch (e: JSONException) {
                timber.log.Timber.e("share config error:" + e.message);
            }
        }
        SDKMonitorUtils.getInstance(aid)
            .monitorStatusAndDuration(
                monitorEntity.serviceName, monitorEntity.status, null, logExtra
            );
    }

    override fun onSDKMonitorInit(
        context: Context,
        aid: String,
        commonParams: JSONObject?,
        configUrls: MutableList<String>,
        reportUrls: MutableList<String>
    ) {
        // A passed-in object is modified in place, so the caller sees the added version fields;
        // null gets a fresh object.
        var commonParams = commonParams;
        if (commonParams == null) {
            commonParams = JSONObject();
        }
        try {
            commonParams.put("app_version", AppInfoUtil.getAppVersionName(context));
            commonParams.put("update_version_code", AppInfoUtil.getAppVersionCode(context));
        } catch (e: JSONException) {
            e.printStackTrace();
        }

        var configUrlList: MutableList<String> = configUrls
        var reportUrlList: MutableList<String> = reportUrls

        // Only the i18n flavor replaces the caller's URL lists, with one settings URL and one
        // collect URL under a domain picked by I18nUtils.isAmerica(); other flavors use the given
        // lists unchanged.
        if (isI18nFlavor()) {
            val baseDomain: String
            if (I18nUtils.isAmerica()) {
                baseDomain = domainCn;
            } else {
                baseDomain = domainOversea;
            }
            configUrlList = mutableListOf(baseDomain + "/monitor/appmonitor/v2/settings")
            reportUrlList = mutableListOf(baseDomain + "/monitor/collect/")
        }

        SDKMonitorUtils.setConfigUrl(aid, configUrlList);
        SDKMonitorUtils.setDefaultReportUrl(aid, reportUrlList);
        SDKMonitorUtils.initMonitor(context, aid, commonParams, MonitorCommonParams());
    }

    /**
     * Silently drops the event when no IMainInternalService is registered.
     */
    override fun onAppLogEvent(eventName: String?, params: JSONObject?) {
        val apiSdkAdapterApi =
            ModuleManager.getService(IMainInternalService::class.java)
        val internalService: IMainInternalService? = apiSdkAdapterApi;

        internalService?.sendLog(eventName, params)
    }

    override fun onALogEvent(level: Int, tag: String, msg: String) {
        // Values follow android.util.Log priorities, so 5 (WARN) maps to WARN, while 2 (VERBOSE),
        // 7 (ASSERT) and any other value fall back to DEBUG.
        val logLevel = when (level) {
            3 -> IMainInternalService.LogLevel.DEBUG
            4 -> IMainInternalService.LogLevel.INFO
            5 -> IMainInternalService.LogLevel.WARN
            6 -> IMainInternalService.LogLevel.ERROR
            else -> IMainInternalService.LogLevel.DEBUG
        };

        // Unlike onAppLogEvent, this throws NullPointerException when the service is not
        // registered.
        ModuleManager.getService(IMainInternalService::class.java)!!
            .alog(logLevel, tag, msg);
    }

    class MonitorCommonParams : SDKMonitor.c {
        /**
         * Builds a new one-entry map on each call, with oversea fixed to "0" whatever flavor
         * onSDKMonitorInit chose.
         */
        override fun getCommonParams(): Map<String?, String?> {
            val params: MutableMap<String?, String?> = mutableMapOf();
            params.put("oversea", "0");
            return params;
        }

        override fun getSessionId(): String? {
            return null;
        }
    }
}
