/*
 * One eager instance holds the debug and Cronet switches, which both start false, while appContext
 * is a static field that stays null until the start assigns it.
 */
package com.bytedance.ttgame.core.coredata;

import android.content.Context;

/**
 * Process-wide data of the core, filled by the start before anything else runs.
 */
public class SdkCoreData {
    public static Context appContext;

    private static final SdkCoreData INSTANCE = new SdkCoreData();

    public boolean isDebug;

    private boolean enableCronet;

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    public boolean isEnableCronet() {
        return enableCronet;
    }

    public void setEnableCronet(boolean enableCronet) {
        this.enableCronet = enableCronet;
    }
}
