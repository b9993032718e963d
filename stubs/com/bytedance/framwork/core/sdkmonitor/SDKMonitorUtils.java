package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/* Stand-in for the maker's SDK monitor: called members only (see SDKMonitor). */
public final class SDKMonitorUtils {
    private static final Map<String, SDKMonitor> monitors = new ConcurrentHashMap<>();

    public static void setConfigUrl(String appId, List<String> urls) {
        getInstance(appId).configUrls = urls;
    }

    public static void setDefaultReportUrl(String appId, List<String> urls) {
        getInstance(appId).reportUrls = urls;
    }

    public static void initMonitor(Context context, String appId, JSONObject header, SDKMonitor.c info) {
        SDKMonitor monitor = getInstance(appId);
        monitor.header = header == null ? new JSONObject() : header;
        monitor.info = info;
    }

    public static SDKMonitor getInstance(String appId) {
        SDKMonitor monitor = monitors.get(appId);
        if (monitor == null) {
            monitor = new SDKMonitor(appId);
            SDKMonitor previous = monitors.putIfAbsent(appId, monitor);
            if (previous != null) {
                monitor = previous;
            }
        }
        return monitor;
    }
}
