// Stand-in for the maker's SDK monitor entry point (com.bytedance.framwork.core.sdkmonitor), which
// is not published. Keeps one SDKMonitor per app id with the URLs and params it was given.
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SDKMonitorUtils {

    private static final Map<String, SDKMonitor> monitors = new HashMap<>();

    public static synchronized SDKMonitor getInstance(String aid) {
        SDKMonitor monitor = monitors.get(aid);
        if (monitor == null) {
            monitor = new SDKMonitor(aid);
            monitors.put(aid, monitor);
        }
        return monitor;
    }

    public static void setConfigUrl(String aid, List<String> urls) {
        getInstance(aid).configUrls = urls;
    }

    public static void setDefaultReportUrl(String aid, List<String> urls) {
        getInstance(aid).reportUrls = urls;
    }

    public static void initMonitor(Context context, String aid, JSONObject header, SDKMonitor.c paramsProvider) {
        SDKMonitor monitor = getInstance(aid);
        monitor.context = context;
        monitor.header = header;
        monitor.paramsProvider = paramsProvider;
    }
}
