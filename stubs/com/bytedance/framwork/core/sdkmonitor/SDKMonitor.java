// Stand-in for the maker's SDK monitor client (com.bytedance.framwork.core.sdkmonitor), which is
// not published. Plain: each app id keeps the settings it was given, and every event is written to
// the log with the common params; nothing is uploaded. Members are those the callers use.
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKMonitor {

    private static final String TAG = "SDKMonitor";

    /**
     * Supplies the params added to every event, and the session id.
     */
    public interface c {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    final String aid;
    volatile List<String> configUrls;
    volatile List<String> reportUrls;
    volatile Context context;
    volatile JSONObject header;
    volatile c paramsProvider;

    SDKMonitor(String aid) {
        this.aid = aid;
    }

    public void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("service", serviceName);
            event.put("category", category);
            event.put("metric", metric);
            event.put("extra", extra);
        } catch (JSONException ignored) {
        }
        write("event", event);
    }

    public void monitorCommonLog(String logType, JSONObject log) {
        JSONObject event = new JSONObject();
        try {
            event.put("log_type", logType);
            event.put("log", log);
        } catch (JSONException ignored) {
        }
        write("common_log", event);
    }

    private void write(String kind, JSONObject event) {
        try {
            event.put("aid", aid);
            event.put("header", header);
            c provider = paramsProvider;
            if (provider != null) {
                Map<String, String> common = provider.getCommonParams();
                if (common != null) {
                    event.put("common", new JSONObject(common));
                }
                event.put("session_id", provider.getSessionId());
            }
        } catch (JSONException ignored) {
        }
        Log.d(TAG, kind + " " + event);
    }
}
