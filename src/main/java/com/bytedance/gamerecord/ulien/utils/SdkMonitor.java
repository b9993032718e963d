/*
 * Initialises the host's IMonitor, which MonitorManager holds, once per process. The common params
 * are the library's version code and name plus every key of the host's extra info, and MONITOR_AID
 * is passed as the app id. The initialized flag is read and set inside the synchronized init, so
 * once a call succeeds, every later call returns at once.
 */
package com.bytedance.gamerecord.ulien.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Initialises the host's monitor once with the library's version and the host's extra info.
 */
public final class SdkMonitor {

    // monitor service app id
    public static final String MONITOR_AID = "YOUR_MONITOR_AID";

    private static final SdkMonitor INSTANCE = new SdkMonitor();

    private boolean initialized;

    private SdkMonitor() {
    }

    public static SdkMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Every key of extraInfo (host_aid, for one) becomes a common param. Does nothing while no
     * monitor is set, so a later call can still initialise it.
     */
    public synchronized void init(Context context, String deviceId, String versionCode, String versionName,
                                  JSONObject extraInfo) {
        IMonitor monitor = MonitorManager.getInstance().getMonitor();
        if (initialized || monitor == null) {
            return;
        }
        Map<String, Object> commonParams = new HashMap<>();
        commonParams.put("sdk_version_code", versionCode);
        commonParams.put("sdk_version_name", versionName);
        if (extraInfo != null) {
            Iterator<String> keys = extraInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Extra keys are put after the version entries, so a key named sdk_version_code or
                // sdk_version_name in extraInfo replaces the library's value.
                commonParams.put(key, extraInfo.opt(key));
            }
        }
        monitor.init(context, deviceId, MONITOR_AID, commonParams);
        // Set only after monitor.init returns; if init throws, initialized stays false and a later
        // call tries again.
        initialized = true;
    }
}
