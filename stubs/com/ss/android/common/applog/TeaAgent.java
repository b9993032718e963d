package com.ss.android.common.applog;

import com.ss.android.deviceregister.DeviceRegisterManager;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public final class TeaAgent {
    /** The device id the register issued, or "" before it did. */
    public static String getServerDeviceId() {
        return DeviceRegisterManager.getDeviceId();
    }

    public static String getInstallId() {
        return DeviceRegisterManager.getInstallId();
    }
}
