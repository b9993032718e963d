/*
 * A Robolectric shadow that makes ActivityManager return test-set memory figures for every process
 * asked about, and supplies one ready-made set.
 */
package com.jn;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** The system's per-process memory figures, as a test sets them. */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
    /**
     * Static, so one value applies to every ActivityManager in the test; while it is unset, every
     * array slot is null.
     */
    public static Debug.MemoryInfo info;

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
        // Every requested pid gets the same object, so the pids themselves are ignored.
        java.util.Arrays.fill(out, info);
        return out;
    }

    /** Figures that give java heap 3000, native heap 4000, private other 500, total PSS 9000. */
    public static Debug.MemoryInfo sample() {
        Debug.MemoryInfo m = new Debug.MemoryInfo();
        // The PSS fields add up to the total: 3500 + 4500 + 1000 = 9000.
        m.dalvikPss = 3500;
        m.nativePss = 4500;
        m.otherPss = 1000;
        m.dalvikPrivateDirty = 3000;
        m.nativePrivateDirty = 4000;
        m.otherPrivateDirty = 500;
        return m;
    }
}
