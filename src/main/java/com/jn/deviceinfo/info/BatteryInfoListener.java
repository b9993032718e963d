/*
 * Called by BatteryInfoPlugin after it has stored the new reading.
 */
package com.jn.deviceinfo.info;

/**
 * Told of each change of the battery level (percent) or charging state.
 */
public interface BatteryInfoListener {
    void OnBatteryChanged(int remainingBattery, boolean isCharging);
}
