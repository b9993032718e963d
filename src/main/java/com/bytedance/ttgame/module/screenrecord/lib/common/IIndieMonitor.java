/*
 * Extends IMonitor with one initialization call that takes the Android context plus the app,
 * channel, version and device identifiers as plain strings.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common;

import android.content.Context;

/**
 * Used for indie SDK to init;
 */
public interface IIndieMonitor extends IMonitor {
    void initMonitorSDK(Context context,
                        String appId,
                        String appKey,
                        String channel,
                        String appVersion,
                        String deviceId);
}
