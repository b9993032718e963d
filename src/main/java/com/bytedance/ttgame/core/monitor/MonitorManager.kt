/*
 * initMonitor stores the I18n flag and then raises enabled. Until then, TTNetMonitorHook drops
 * every request.
 */
package com.bytedance.ttgame.core.monitor

import android.content.Context
import com.bytedance.ttgame.core.SdkConfig

/**
 * Turns on the network monitor once the device id is there, so that TTNetMonitorHook reports to
 * the SDK monitor.
 */
object MonitorManager {
    /**
     * Volatile so that the threads running the hook see the switch as soon as initMonitor sets it.
     */
    @Volatile
    var enabled = false
        private set
    var isI18n = false
        private set

    fun initMonitor(context: Context, isI18n: Boolean, config: SdkConfig) {
        this.isI18n = isI18n
        enabled = true
    }
}
