/*
 * Declares the SDK monitor. initMonitor takes the device id, the config, the headers and a session
 * id provider; monitorEvent sends a metric event by service name, and monitorCommonLog sends a log
 * by type.
 */
package com.bytedance.ttgame.main.internal.sdkmonitor;

import android.content.Context;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's own performance and status monitor.
 */
public interface ISdkMonitorLogService extends IModuleApi {

    interface DataProvider {
        String provideSessionId();
    }

    void initMonitor(Context context, String did, SdkConfig config, Map<String, String> headers, DataProvider dataProvider);

    void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra);

    void monitorCommonLog(String logType, JSONObject json);
}
