/*
 * Integer codes for the native thermal and CPU-limit events.
 */
package com.jn.performancesdk;

public class PerformanceSDKConst {
    // Native Event
    public static final int NATIVE_EVENT_THERMAL = 1;
    public static final int NATIVE_EVENT_CPU_LIMIT = 2;
}
