/*
 * Declares what the core offers to module framework code: the app context, the config, the debug
 * flag, the device id, executors chosen by an int type, the v1 and v3 event logs, the monitor and
 * the current language. Callers look it up in ModuleManager by this interface, as CloudService
 * does before it runs its request on getExecutor.
 */
package com.bytedance.ttgame.main.internal;

import android.content.Context;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.IModuleApi;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;

/**
 * The core as the framework side of modules sees it.
 */
public interface ICoreInternalService extends IModuleApi {
    Context getAppContext();

    SdkConfig getSdkConfig();

    boolean isDebug();

    String getDeviceId();

    ExecutorService getExecutor(int type);

    /** A channel handed over by a link that installed the app, or null. */
    String getPangoLinkChannel(Context context);

    /** Sends an event to the v3 event log. */
    void sendLog(String eventName, JSONObject params);

    /** isV3 sends through the v3 event log, else as a v1 misc log. */
    void sendLog(boolean isV3, String eventName, JSONObject params);

    void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra);

    void recordMiscLog(Context context, String logType, JSONObject params);

    String getCurrentLanguage();
}
