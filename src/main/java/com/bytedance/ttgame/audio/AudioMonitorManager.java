/*
 * Forwards audio-recording events to a pluggable AudioMonitor, which by default only writes each
 * event to AudioLog at debug level. recordMonitor packs an event name, status, message and
 * encoding type into one JSON object and sends it under a fixed service name.
 */
package com.bytedance.ttgame.audio;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioMonitorManager {
    private static final String TAG = "AudioMonitorManager";


    public static final String SERVICE_NAME_RECORD = "gsdk_replay_ulien_audio_record";

    private static AudioMonitor monitor = new AudioMonitor() {
        @Override
        public void monitorEvent(String serviceName, JSONObject category,
                                 JSONObject metric, JSONObject logExtr) {
            AudioLog.d(TAG, "monitorEvent() called with: serviceName = [" + serviceName + "], category = [" + category + "], metric = [" + metric + "], logExtr = [" + logExtr + "]");
        }
    };

    /**
     * Passing null makes every later event get dropped silently.
     */
    public static void setMonitor(AudioMonitor monitor ) {
        AudioMonitorManager.monitor = monitor;
    }

    public static void monitor(String serviceName, JSONObject metric,
                               JSONObject category, JSONObject logExtr) {
        if (monitor != null) {
            // Arguments are forwarded in the order received, so the object passed second here
            // reaches monitorEvent's category parameter; this is how recordMonitor's JSON arrives
            // as the category.
            monitor.monitorEvent(serviceName, metric, category, logExtr);
        }
    }

    public static void recordMonitor(String eventName, int status, String status_msg) {
        // The encoding type defaults to 0.
        recordMonitor(eventName, status, status_msg, 0);
    }

    public static void recordMonitor(String eventName, int status, String status_msg, int encodeType) {
        try {
            JSONObject category = new JSONObject();
            category.put("event_name", eventName);
            category.put("error_code", status);
            category.put("error_msg", status_msg);
            category.put("encode_type", encodeType);
            monitor(SERVICE_NAME_RECORD, category, new JSONObject(), new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
