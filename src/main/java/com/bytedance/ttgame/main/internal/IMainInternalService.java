/*
 * Declares the core services that every module may call: the config, the debug flag, the app
 * context and the device id; the event, statistics, monitor and alog logs; the network state, the
 * locale and the custom headers; and the shared executors.
 */
package com.bytedance.ttgame.main.internal;

import android.content.Context;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * What the core gives every module: the config, the app context, the event log and the shared
 * executors.
 */
public interface IMainInternalService extends IModuleApi {

    /**
     * Severity levels for alog, from DEBUG up to ERROR.
     */
    enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }

    SdkConfig getSdkConfig();

    boolean isDebug();

    Context getAppContext();

    String getDeviceId();

    /** Sends an event to the event log. */
    void sendLog(String eventName, JSONObject params);

    /** Sends an interface-statistics event; null params send the event alone. */
    void sendItfStatistics(String eventName, Map<String, ?> params);

    /** The shared executor of the given type (see SchedulerService). */
    ExecutorService getExecutor(int type);

    void monitorCommonLog(String logType, JSONObject json);

    /**
     * Writes msg under tag at the given LogLevel.
     */
    void alog(LogLevel level, String tag, String msg);

    /** -1 unknown, 0 not connected, 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 5 5G. */
    int getCurrentNetState(Context context);

    /** Puts the SDK's current language on the context's resources. */
    void changeContextLocale(Context context);

    void appLogUpdateCustomHeaders();

    /** The config's channel_config object, for the channel adapter. */
    Map<String, Object> getChannelConfig();
}
