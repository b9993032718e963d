package com.bytedance.ttgame.record.video.utils;

import com.bytedance.gamerecord.ulien.utils.EventTracker;
import com.bytedance.gamerecord.ulien.utils.UlienReporter;
import com.bytedance.ttgame.record.video.UlienEvent;
import com.bytedance.ttgame.record.video.FrameRateConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Calculate capture fps and game frame rate and report them.
 *
 * <p>{@link #recordFrame()} returns whether the current frame should be captured according to the current {@link FrameRateConfig}.
 */
public class FpsMonitor {
    private static final String LOG_TAG = "FPSMonitor";
    private static final int MIN_FRAME_TIME_MS = 10;

    /**
     * Occurs a interval of >= 84 ms, we think may be a light pause.
     */
    public static final long SMALL_JANK_THRESHOLD_MS = 84L;

    /**
     * Occurs a interval of >= 125 ms, we think may be a big pause.
     */
    public static final long BIG_JANK_THRESHOLD_MS = 125L;
    public static final long MIN_REPORT_INTERVAL_MS = 1000L;
    public static final long DEFAULT_REPORT_INTERVAL_MS = 5000L;

    /**
     * Static, so it is shared by every monitor. Zero or negative turns off all leading-section and
     * per-window jank handling.
     */
    public static long ignoredSectionDurationMs = 0;

    private long startTimeMs = 0;
    private long reportIntervalMs;
    private long lastCaptureTimeMs;
    private long lastReportTimeMs;
    private long windowStartMs;
    private long lastFrameTimeMs = 0;
    private long lastJankCheckMs;
    private long gameFrameCount = 0;
    private long captureFrameCount = 0;
    private long windowGameFrames = 0;
    private long windowCaptureFrames = 0;
    // positive if target fps
    private double minFrameIntervalMs = -1;

    /**
     * Slot layout for both arrays: [3] is the running total and [4] the count since the last
     * window check. [0] is the total at the end of the leading section. [2] is [3] minus [4], and
     * [1] is the previous [2].
     */
    private long[] smallJankCounts = new long[5];
    private long[] bigJankCounts = new long[5];

    private final Map<String, Object> reportParams = new HashMap<>();

    /**
     * @param frameRateConfig target frame rate config.
     * @param reportIntervalMs report interval.
     *                         positive for real interval and negative for disable. If 0, use default value.
     *                         The interval will be set to at least {@link #MIN_REPORT_INTERVAL_MS}.
     */
    public FpsMonitor(FrameRateConfig frameRateConfig, long reportIntervalMs) {
        this.applyConfig(frameRateConfig);
        setReportInterval(reportIntervalMs);
    }

    private void setReportInterval(long reportIntervalMs) {
        // A negative value becomes Long.MAX_VALUE, so the elapsed time never reaches it and
        // reportFps never sends. Examples: 0 becomes 5000, 300 becomes 1000, 2500 stays 2500.
        if (reportIntervalMs < 0) {
            this.reportIntervalMs = Long.MAX_VALUE;
        } else {
            if (reportIntervalMs == 0) {
                reportIntervalMs = DEFAULT_REPORT_INTERVAL_MS;
            }
            this.reportIntervalMs = Math.max(reportIntervalMs, MIN_REPORT_INTERVAL_MS);
        }
    }

    /**
     * Record a game frame interval
     * @return whether the frame should be recorded.
     */
    public boolean recordFrame() {
        long now = nowMillis();
        // first frame
        if (startTimeMs <= 0) {
            startTimeMs = now;
            windowStartMs = now;
            lastCaptureTimeMs = now;
            lastJankCheckMs = now;

            windowGameFrames++;
            windowCaptureFrames++;
            captureFrameCount++;
            return true;
        }

        gameFrameCount++;

        // Statistics small jank.
        if (this.lastFrameTimeMs > 0 && now - this.lastFrameTimeMs >= SMALL_JANK_THRESHOLD_MS) {
            smallJankCounts[3]++;
            smallJankCounts[4]++;
        }
        // Statistics big jank.
        if (this.lastFrameTimeMs > 0 && now - this.lastFrameTimeMs >= BIG_JANK_THRESHOLD_MS) {
            bigJankCounts[3]++;
            bigJankCounts[4]++;
        }
        // ignore the jank in the leading section.
        if(ignoredSectionDurationMs > 0) {
            // leading section.
            if (now - this.startTimeMs <= ignoredSectionDurationMs) {
                smallJankCounts[0] = smallJankCounts[3];
                bigJankCounts[0] = bigJankCounts[3];
            } else {
                // the window report jank count.
                if(now - this.lastJankCheckMs >= ignoredSectionDurationMs) {
                    this.lastJankCheckMs = now;
                    if (smallJankCounts[3] - smallJankCounts[4] >= 0) {
                        smallJankCounts[1] = smallJankCounts[2];
                        smallJankCounts[2] = smallJankCounts[3] - smallJankCounts[4];
                    }
                    if (bigJankCounts[3] - bigJankCounts[4] >= 0) {
                        bigJankCounts[1] = bigJankCounts[2];
                        bigJankCounts[2] = bigJankCounts[3] - bigJankCounts[4];
                    }
                    bigJankCounts[4] = 0;
                    smallJankCounts[4] = 0;
                }
            }
        }

        this.lastFrameTimeMs = now;

        // Once a second has passed, the finished window's counts are offered to reportFps, which
        // may still drop them. The current frame then counts toward the new window.
        if (now - windowStartMs >= 1000L) {
            windowStartMs = now;
            reportFps(now, windowGameFrames, windowCaptureFrames);
            windowGameFrames = 0;
            windowCaptureFrames = 0;
        }
        windowGameFrames++;

        // The capture clock restarts at the frame time, not at the target time. Example: a 40 ms
        // limit with 16 ms frames captures every third frame, which is 48 ms apart.
        if (isIntervalElapsed(now - lastCaptureTimeMs)) {
            lastCaptureTimeMs = now;
            windowCaptureFrames++;
            captureFrameCount++;
            return true;
        }

        return false;
    }

    private void reportFps(long now, long gameFrameCount, long captureFrameCount) {
        if (now - this.lastReportTimeMs < this.reportIntervalMs) {
            return;
        }

        this.lastReportTimeMs = now;
        UlienEvent event = UlienEvent.fromCode(9);
        // The map is reused, and each report overwrites both keys.
        reportParams.put("capture_fps", captureFrameCount);
        reportParams.put("game_fps", gameFrameCount);
        event.data = new JSONObject(reportParams).toString();

        UlienReporter.instance().report(event);
    }

    private void applyConfig(FrameRateConfig frameRateConfig) {
        // Auto fps, keep go
        if (frameRateConfig == FrameRateConfig.AUTO_FPS) {
            minFrameIntervalMs = 0;
            return;
        }

        // min interval of frame rate, e.g. 20fps -> 1000/20=50ms
        int decodeFps = Math.max(frameRateConfig.fps, MIN_FRAME_TIME_MS);
        int maxFrameRate = decodeFps + frameRateConfig.quality;
        minFrameIntervalMs = 1000.0f / maxFrameRate;
        VideoLogger.debug(LOG_TAG, "lower:" + minFrameIntervalMs);
    }

    /**
     * Check whether enough time has passed to recording another sample
     *
     * @param elapsedMs the time difference from last sample
     * @return true if enough time has passed from last sample
     */
    private boolean isIntervalElapsed(double elapsedMs) {
        if (minFrameIntervalMs <= 0) {
            // Auto frame rate, no fps limit.
            return true;
        }

        return elapsedMs >= minFrameIntervalMs;
    }

    public void reportSummary() {
        // Seconds from the first frame to the latest later frame. With only one frame,
        // lastFrameTimeMs is 0 and the negative result is clamped to 0, so both rates report 0.
        double totalDuration = (lastFrameTimeMs - startTimeMs) * 1.0f / 1000;
        if (totalDuration < 0) {
            totalDuration = 0;
        }

        EventTracker.newMetricEvent("ulien_video_capture_fps")
                .putMetric("duration", totalDuration)
                .putMetric("capture_fps", totalDuration > 0 ? (captureFrameCount * 1.0f / totalDuration) : 0)
                .putMetric("game_fps", totalDuration > 0 ? (gameFrameCount * 1.0f / totalDuration) : 0)
                .putMetric(JankReportKeys.KEY_SMALL_JANK_0, smallJankCounts[0])
                .putMetric(JankReportKeys.KEY_SMALL_JANK_1, smallJankCounts[1])
                .putMetric(JankReportKeys.KEY_SMALL_JANK_2, smallJankCounts[2])
                .putMetric(JankReportKeys.KEY_SMALL_JANK, smallJankCounts[3])
                .putMetric(JankReportKeys.KEY_BIG_JANK_0, bigJankCounts[0])
                .putMetric(JankReportKeys.KEY_BIG_JANK_1, bigJankCounts[1])
                .putMetric(JankReportKeys.KEY_BIG_JANK_2, bigJankCounts[2])
                .putMetric(JankReportKeys.KEY_BIG_JANK, bigJankCounts[3])
                .putMetric(JankReportKeys.KEY_IGNORE_SECTION_DURATION_MS, ignoredSectionDurationMs)
                .sendMetric();
    }

    private static long nowMillis() {
        // Monotonic clock, not wall time. Only differences between readings are meaningful.
        return System.nanoTime() / 1000000;
    }
}
