/*
 * Implements IMonitor by configuring an SDKMonitor instance for an appId and forwarding log and
 * event calls to it. init picks config and report URLs, preferring lists set through the static
 * setters and otherwise building one https URL from the region's domain string resource, then
 * initializes the monitor with the common parameters. Region and URL overrides are static, so they
 * apply to every instance and must be set before init to take effect.
 */
package com.bytedance.gamerecord.monitor;

import android.content.Context;
import android.content.res.Resources;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;
import com.bytedance.gamerecord.ulien.utils.IMonitor;
import com.bytedance.gamerecord.ulien.utils.UlienLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 埋点上报
 */
public class UlienDefaultMonitorImpl implements IMonitor {

    private static final String TAG = "MonitorManager";

    public static final int REGION_CN = 0;
    public static final int REGION_SG = 1;
    public static final int REGION_US = 2;

    private Context context;
    private Resources resources;
    private Map<String, Object> commonParams;
    private SDKMonitor monitor;
    /**
     * Any value other than REGION_SG or REGION_US falls back to the CN domain.
     */
    private static int sRegion = REGION_CN;
    /**
     * A null or empty override means the URL is built from the region domain instead.
     */
    private static List<String> sConfigUrl = null;
    private static List<String> sReportUrl = null;

    @Override
    public void init(Context context, final String deviceId, String appId, final Map<String, Object> commonParams) {
        // Order matters: resources must be set before the URL builders run, the URL setters run
        // before initMonitor, and the monitor is fetched last, so until init completes the
        // forwarding methods silently drop calls. A null or empty URL list is only warned about
        // and is still passed on.
        this.context = context;
        this.resources = context.getResources();
        this.commonParams = commonParams;
        JSONObject commonParamsObj = new JSONObject(commonParams);
        List<String> configUrl = getConfigUrls();
        if (configUrl == null || configUrl.isEmpty()) {
            UlienLogger.warn(TAG, "monitor config url is empty!");
        }
        SDKMonitorUtils.setConfigUrl(appId, configUrl);
        List<String> reportUrl = getReportUrls();
        if (reportUrl == null || reportUrl.isEmpty()) {
            UlienLogger.warn(TAG, "monitor report url is empty!");
        }
        SDKMonitorUtils.setDefaultReportUrl(appId, reportUrl);
        SDKMonitorUtils.initMonitor(context, appId, commonParamsObj, new SDKMonitor.c() {
            @Override
            public Map<String, String> getCommonParams() {
                Map<String, String> params = new HashMap<>();
                params.put("device_id", deviceId);
                // String.valueOf turns a missing key into the text "null" rather than omitting it,
                // and the map is read on every call, so changes made to it after init show up
                // here.
                params.put("sdk_version_code", String.valueOf(commonParams.get("sdk_version_code")));
                params.put("sdk_version_name", String.valueOf(commonParams.get("sdk_version_name")));
                params.put("host_aid", String.valueOf(commonParams.get("host_aid")));
                return params;
            }

            @Override
            public String getSessionId() {
                return null;
            }
        });
        monitor = SDKMonitorUtils.getInstance(appId);
    }

    @Override
    public void monitorCommonLog(String serviceName, JSONObject json) {
        if (monitor != null) {
            monitor.monitorCommonLog(serviceName, json);
        }
    }

    @Override
    public void monitorEvent(String serviceName, JSONObject logTypeJson, JSONObject metricsJson, JSONObject categoryJson) {
        if (monitor != null) {
            monitor.monitorEvent(serviceName, logTypeJson, metricsJson, categoryJson);
        }
    }

    private List<String> getConfigUrls() {
        if (sConfigUrl != null && !sConfigUrl.isEmpty()) {
            return sConfigUrl;
        }
        return buildUrls("/monitor/appmonitor/v2/settings");
    }

    private List<String> getReportUrls() {
        // Same rule as getConfigUrls, with the path /monitor/collect/ as fallback.
        if (sReportUrl != null && !sReportUrl.isEmpty()) {
            return sReportUrl;
        }
        return buildUrls("/monitor/collect/");
    }

    /**
     * Reads resources, so it only works after init has set them; it returns null when the domain
     * string is empty and otherwise an immutable one-element list.
     */
    private List<String> buildUrls(String monitorPath) {
        int domainStrId;
        if (sRegion == REGION_SG) {
            domainStrId = R.string.ulien_monitor_impl_domain_sg;
        } else if (sRegion == REGION_US) {
            domainStrId = R.string.ulien_monitor_impl_domain_us;
        } else {
            domainStrId = R.string.ulien_monitor_impl_domain_cn;
        }
        String domain = resources.getString(domainStrId);
        if (domain == null || domain.isEmpty()) {
            return null;
        }
        String url = String.format("https://%s%s", domain, monitorPath);
        return Collections.singletonList(url);
    }

    public static void setRegion(int region) {
        sRegion = region;
    }

    public static void setMonitorConfigUrl(List<String> url) {
        sConfigUrl = url;
    }

    public static void setMonitorReportUrl(List<String> url) {
        sReportUrl = url;
    }

}
