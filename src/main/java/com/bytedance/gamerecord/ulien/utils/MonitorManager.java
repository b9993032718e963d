/*
 * Process-wide holder of the host's IMonitor. The field is volatile, so a monitor set on one
 * thread is seen by senders on others; while it is null, records are only logged.
 */
package com.bytedance.gamerecord.ulien.utils;

/**
 * Holds the monitor set by the host, read by SdkMonitor and EventTracker.
 */
public final class MonitorManager {

    private static final MonitorManager INSTANCE = new MonitorManager();

    private volatile IMonitor monitor;

    private MonitorManager() {
    }

    public static MonitorManager getInstance() {
        return INSTANCE;
    }

    public void setMonitor(IMonitor monitor) {
        this.monitor = monitor;
    }

    public IMonitor getMonitor() {
        return monitor;
    }
}
