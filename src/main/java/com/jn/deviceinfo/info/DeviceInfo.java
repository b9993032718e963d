/*
 * Neither call returns anything; each implementation keeps its own reading for callers to query.
 */
package com.jn.deviceinfo.info;

/**
 * A reading that DeviceInfoPlugin's polling thread keeps fresh: AsyncInit once, then Update on
 * each sampling interval.
 */
public interface DeviceInfo {
    void AsyncInit();

    void Update();
}
