package com.ss.android.common.applog;

import android.content.Context;

import com.ss.android.deviceregister.DeviceRegisterManager;

import org.json.JSONObject;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public final class TeaAgent {
    /** The device id the register issued, or "" before it did. */
    public static String getServerDeviceId() {
        return DeviceRegisterManager.getDeviceId();
    }

    public static String getInstallId() {
        return DeviceRegisterManager.getInstallId();
    }

    public static void onEvent(Context context, String tag, String label, String group, long value, long extValue, JSONObject properties) {
        AppLog.onEvent(context, tag, label, group, value, extValue, properties);
    }
}
