/*
 * Debounces taps with one shared timestamp, so a tap on any button counts against the next tap on
 * any other.
 */
package com.bytedance.ttgame.sdk.module.utils

import android.os.SystemClock

/** Drops the second of two taps that come within 500 ms. */
object AntiShakeUtil {
    private const val INTERVAL_MS = 500L
    private var lastClick = 0L

    @JvmStatic
    @Synchronized
    fun isFastDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = lastClick != 0L && now - lastClick < INTERVAL_MS
        // Stored even for a dropped tap, so taps every 300 ms keep being dropped after the first.
        lastClick = now
        return fast
    }
}
