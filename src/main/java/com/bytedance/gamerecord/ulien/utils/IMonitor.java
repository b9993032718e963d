/*
 * The telemetry sink the host supplies. SdkMonitor calls init at most once with the device, app id
 * and common params, and TrackEntry then sends common logs and structured events made of JSON
 * objects.
 */
package com.bytedance.gamerecord.ulien.utils;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * Where the capture library sends its telemetry. The host hands one in through
 * GameCapture.setMonitorImpl; without one, events are only logged.
 */
public interface IMonitor {

    void init(Context context, String deviceId, String appId, Map<String, Object> commonParams);

    void monitorCommonLog(String serviceName, JSONObject json);

    void monitorEvent(String serviceName, JSONObject logTypeJson, JSONObject metricsJson, JSONObject categoryJson);
}
