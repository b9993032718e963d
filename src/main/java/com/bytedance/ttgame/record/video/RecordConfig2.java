/*
 * Capture settings, created only through RecordConfigBuilder, whose build copies the collected
 * fields into a new instance. Configs built from a no-argument builder therefore do not change
 * when that builder is edited later. toJson summarises the settings for reporting; it records the
 * listener and preview renderer only by whether they are present.
 */
package com.bytedance.ttgame.record.video;

import com.bytedance.ttgame.record.video.base.PreviewRender;
import com.bytedance.ttgame.record.video.codec.Resolution;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordConfig2 {

    private String filePath;

    private GameCapture.Listener captureListener;
    /**
     * Package-private with no builder setter here. It is carried over by the copy constructor like
     * every other field.
     */
    PreviewRender previewRenderer;
    /**
     * Defaults apply when the builder leaves a field unset: High quality, ALL media and FPS_30.
     */
    private Resolution encodeQuality = Resolution.High;
    private RecordType mediaType = RecordType.ALL;
    private FrameRateConfig renderMode = FrameRateConfig.FPS_30;

    /**
     * -1 matches CaptureDefaults.unsetValue and marks these two values as not configured.
     */
    private long statisticsIntervalMs = -1;
    private long firstFrameTimeoutMs = -1;

    private RecordConfig2() {
    }

    public String getFilePath() {
        return filePath;
    }

    public GameCapture.Listener getCaptureListener() {
        return captureListener;
    }

    public PreviewRender getPreviewRenderer() {
        return previewRenderer;
    }

    public Resolution getEncodeQuality() {
        return encodeQuality;
    }

    public RecordType getMediaType() {
        return mediaType;
    }

    public FrameRateConfig getRenderMode() {
        return renderMode;
    }

    public long getStatisticsIntervalMs() {
        return statisticsIntervalMs;
    }

    public long getFirstFrameTimeoutMs() {
        return firstFrameTimeoutMs;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Any JSONException is printed and swallowed, so the returned object may be partly filled.
        // JSONObject.put with a null value removes the key, so filePath is left out when it is
        // null.
        try {
            json.put("quality", encodeQuality.toString());
            json.put("capture_media", mediaType.toString());
            json.put("filePath", filePath);
            json.put("videoStatisticsCbIntervalMs", statisticsIntervalMs);
            json.put("firstVideoFrameTimeOutMs", firstFrameTimeoutMs);
            json.put("captureLister", captureListener != null);
            json.put("previewRender", previewRenderer != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Shallow copy: the listener and the preview renderer are shared with the source, not cloned.
     */
    private RecordConfig2(RecordConfig2 config) {
        this.filePath = config.filePath;
        this.captureListener = config.captureListener;
        this.previewRenderer = config.previewRenderer;
        this.mediaType = config.mediaType;
        this.encodeQuality = config.encodeQuality;
        this.renderMode = config.renderMode;
        this.statisticsIntervalMs = config.statisticsIntervalMs;
        this.firstFrameTimeoutMs = config.firstFrameTimeoutMs;

    }


    /**
     * Capture config builder
     */
    public static class RecordConfigBuilder {

        /**
         * The config that the setters write into; build copies it, so it is never returned
         * directly.
         */
        RecordConfig2 config;

        public RecordConfigBuilder() {
            this.config = new RecordConfig2();
        }

        /**
         * The setters write straight into the given config, changing the caller's object. build
         * still returns a separate copy.
         */
        public RecordConfigBuilder(RecordConfig2 config) {
            this.config = config;
        }

        public RecordConfigBuilder setEncodeQuality(Resolution quality) {
            this.config.encodeQuality = quality;
            return this;
        }

        public RecordConfigBuilder setMediaType(RecordType mediaType) {
            this.config.mediaType = mediaType;
            return this;
        }

        /**
         * The path that users want to save.
         */
        public RecordConfigBuilder setFilePath(String filePath) {
            this.config.filePath = filePath;
            return this;
        }

        public RecordConfigBuilder setCaptureListener(GameCapture.Listener captureListener) {
            this.config.captureListener = captureListener;
            return this;
        }

        public RecordConfigBuilder setRenderMode(FrameRateConfig renderMode) {
            this.config.renderMode = renderMode;
            return this;
        }


        /**
         * Interval for video capture statistic
         */
        public RecordConfigBuilder setStatisticsIntervalMs(long statisticsIntervalMs) {
            this.config.statisticsIntervalMs = statisticsIntervalMs;
            return this;
        }

        /**
         * Timeout for first frame
         */
        public RecordConfigBuilder setFirstFrameTimeoutMs(long firstFrameTimeoutMs) {
            this.config.firstFrameTimeoutMs = firstFrameTimeoutMs;
            return this;
        }

        public RecordConfig2 build() {
            // Every call returns a fresh copy of the fields as they are now, so one builder can
            // produce several different configs.
            return new RecordConfig2(this.config);
        }

    }

    /**
     * Holds public static mutable values with no synchronization, shared by every capture in the
     * process.
     */
    public static final class CaptureDefaults {
        /**
         * Default value for unset configurable
         */
        public static long unsetValue = -1;
        /**
         * Unlike unsetValue, this frame timeout defaults to 0, while defaultTimeoutMs starts at
         * 500.
         */
        public static long frameTimeoutMs = 0L;
        public static long defaultTimeoutMs = 500;

        /**
         * Debug mode
         */
        public static boolean debugMode;

        /**
         * Prefer a hardware encoder, aligned to its size grain
         */
        public static boolean enableHardwareCodecPriority;

        /**
         * Gamma frames use the sRGB (linear space v2) shaders
         */
        public static boolean enableLinearSpaceShaderV2;
    }
}
