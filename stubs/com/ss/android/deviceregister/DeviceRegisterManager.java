package com.ss.android.deviceregister;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ss.android.deviceregister.base.g_2;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the maker's device-register SDK. It issues the device id and install id itself
 * (random 19-digit numbers), keeps them in its own shared preferences, and tells the listeners as
 * the real register does: a stored id is first reported as loaded locally, then each start
 * reports the registration result.
 */
public final class DeviceRegisterManager {

    public interface a_2 {
        void onDeviceRegistrationInfoChanged(String did, String iid);

        void onRemoteConfigUpdate(boolean didChanged, boolean isFirstRegister);

        void onDidLoadLocally(boolean didChanged);
    }

    private static final String SP_NAME = "device_register_stub";
    private static final List<a_2> listeners = new CopyOnWriteArrayList<>();
    private static volatile String deviceId = "";
    private static volatile String installId = "";
    private static volatile g_2 gaidMonitor;

    public static void addOnDeviceConfigUpdateListener(a_2 listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void setSharedStorageConfig(boolean shared, boolean migrate) {
    }

    public static void setAppTraitCallback(Object callback) {
    }

    public static void setGaidMonitor(g_2 monitor) {
        gaidMonitor = monitor;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getInstallId() {
        return installId;
    }

    /** Registers the device; called by AppLog.init off the main thread. */
    public static void register(Context context) {
        long start = System.currentTimeMillis();
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String storedDid = sp.getString("device_id", "");
        String storedIid = sp.getString("install_id", "");
        boolean first = storedDid.isEmpty();
        if (!first) {
            deviceId = storedDid;
            installId = storedIid;
            for (a_2 l : listeners) {
                l.onDidLoadLocally(true);
            }
        } else {
            deviceId = newId();
            installId = newId();
            sp.edit().putString("device_id", deviceId).putString("install_id", installId).apply();
            Log.i("DeviceRegister", "registered new device id " + deviceId);
        }
        g_2 monitor = gaidMonitor;
        if (monitor != null) {
            monitor.monitorGaid(System.currentTimeMillis() - start, false, false);
        }
        for (a_2 l : listeners) {
            l.onDeviceRegistrationInfoChanged(deviceId, installId);
            l.onRemoteConfigUpdate(first, first);
        }
    }

    private static String newId() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder().append(1 + random.nextInt(9));
        for (int i = 0; i < 18; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
