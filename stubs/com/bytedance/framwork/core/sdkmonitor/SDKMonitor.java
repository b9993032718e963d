package com.bytedance.framwork.core.sdkmonitor;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the maker's SDK monitor: called members only. One monitor per app id; each record
 * is kept in memory with the common params of the moment and written to logcat.
 */
public class SDKMonitor {

    public interface b {
        String getSessionId();
    }

    public interface c {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    final String appId;
    /**
     * Only stored here: no settings are fetched from configUrls, and nothing is sent to
     * reportUrls.
     */
    volatile List<String> configUrls;
    volatile List<String> reportUrls;
    volatile JSONObject header = new JSONObject();
    volatile c info;
    private final List<JSONObject> records = new ArrayList<>();

    SDKMonitor(String appId) {
        this.appId = appId;
    }

    public void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        record("event", serviceName, category, metric, extra);
    }

    public void monitorCommonLog(String logType, JSONObject json) {
        record("common_log", logType, json, null, null);
    }

    public void monitorStatusAndDuration(String serviceName, int status, JSONObject category, JSONObject metric) {
        record("status", serviceName, category, metric, new JSONObject(java.util.Collections.singletonMap("status", status)));
    }

    public void monitorApiError(long start, long end, String result, String api, String host, int port, JSONObject params) {
        record("api_error", api, params, new JSONObject(java.util.Collections.singletonMap("duration", end - start)), null);
    }

    public void monitorSLA(long start, long end, String aid, String traceId, String api, int port, JSONObject ext) {
        record("sla", api, ext, new JSONObject(java.util.Collections.singletonMap("duration", end - start)), null);
    }

    /** Every log type is on until the server's settings say otherwise; this host has none. */
    public boolean getLogTypeSwitch(String logType) {
        return true;
    }

    /**
     * Records stay in memory and in logcat here, unlike the SDK, which uploads them to its report
     * URLs.
     */
    private void record(String kind, String name, JSONObject a, JSONObject b, JSONObject c) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("kind", kind).put("name", name).put("category", a).put("metric", b).put("extra", c)
                    .put("header", header);
            c info = this.info;
            if (info != null && info.getCommonParams() != null) {
                entry.put("common", new JSONObject(info.getCommonParams()));
            }
        } catch (JSONException ignored) {
        }
        synchronized (records) {
            records.add(entry);
        }
        Log.d("SDKMonitor", appId + " " + entry);
    }

    public List<JSONObject> getRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }
}
