/*
 * Static clock that accumulates time spent paused, so MuxerWrapper can subtract it from elapsed
 * timestamps. reset sets the origin and clears all state, pause records its offset from that
 * origin, and resume adds the length of the pause to the total; a repeated pause or resume is
 * ignored.
 */
package com.bytedance.gamerecord.ulien.common;

/**
 * 可暂停的时钟，和 MuxerWrapper 的 pause/resume 逻辑对齐，
 * 累计暂停期间的时长，用于从时间戳中扣除，避免片段之间的时间戳有空隙
 */
public final class PausableClock {
    private PausableClock() {
    }

    private static volatile long baseNanos;
    private static volatile boolean paused;
    private static volatile long pauseStartNs;
    private static volatile long totalPausedNs;

    public static void reset(long newBaseNanos) {
        baseNanos = newBaseNanos;
        paused = false;
        pauseStartNs = 0;
        totalPausedNs = 0;
    }

    public static void pause() {
        if (!paused) {
            paused = true;
            pauseStartNs = System.nanoTime() - baseNanos;
        }
    }

    public static void resume() {
        if (paused) {
            long currentNs = System.nanoTime() - baseNanos;
            // E.g. a pause at 2 s and a resume at 5 s after the base add 3 s to the total.
            totalPausedNs += currentNs - pauseStartNs;
            paused = false;
            pauseStartNs = 0;
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    public static long getPausedDurationNs() {
        return totalPausedNs;
    }
}
