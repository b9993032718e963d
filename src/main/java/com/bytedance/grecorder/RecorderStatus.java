/*
 * Lifecycle flag for the recorder, which moves it from STOPPED to STARTED, then STOPPING, then
 * back to STOPPED; each predicate tests one state.
 */
package com.bytedance.grecorder;

/**
 * Describe current recorder status.
 */
public enum RecorderStatus {
    STARTED,
    STOPPING,
    STOPPED;

    public boolean isStarted() {
        return this == STARTED;
    }

    public boolean isStopped() {
        return this == STOPPED;
    }

    public boolean isStopping() {
        return this == STOPPING;
    }
}
