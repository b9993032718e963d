/*
 * Encodes H.264 from an input surface with MediaCodec on the thread CodecEncoder owns. prepare
 * runs there when start is called: it configures the codec, lets the callback create the input
 * surface in onEncoderConfig, then starts the codec and reports through onEncoderStart. Each
 * handleVideoData counts the frame, may request a key frame, and drains ready output to
 * onDataAvailable. stop works out the average frame rate of the handled frames, then ends the
 * stream, drains it, releases the codec and surface, and calls onEncoderStop. The frame counters
 * belong to the encoder thread and are reset by each prepare.
 */
package com.bytedance.grecorder.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.codec.VideoEncoderConfig;
import com.bytedance.grecorder.base.log.Logger2;

import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input surface, on its own thread: start() sets the codec up there
 * and asks the callback to take the surface, each handleVideoData() collects what the codec has
 * encoded, and stop() ends the stream and releases the codec.
 */
public class VideoEncoder extends CodecEncoder {
    private static final String TAG = "GRecorderVideoEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;

    public interface VideoEncoderCallback {
        /**
         * The codec is configured and not yet started: the only moment its input surface can be
         * made.
         */
        void onEncoderConfig(VideoEncoder encoder);

        /**
         * code 0 when the codec runs, else the codec could not be set up.
         */
        void onEncoderStart(VideoEncoder encoder, int code);

        void onOutputFormatChanged(VideoEncoder encoder, MediaFormat mediaFormat);

        void onDataAvailable(VideoEncoder encoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

        void onEncoderStop(VideoEncoder encoder);
    }

    private final VideoEncoderCallback callback;
    /**
     * Volatile because setVideoConfig may run on any thread while prepare reads it on the encoder
     * thread.
     */
    private volatile VideoEncoderConfig config;
    /**
     * Guarded by the instance lock; it is created at most once per run and released in finish.
     */
    private Surface inputSurface;

    /**
     * Per-run frame statistics for stop's frame rate and the key-frame schedule; -1 means none
     * yet.
     */
    private long frameCount;
    private long firstPtsUs = -1;
    private long lastPtsUs = -1;
    private long lastSyncFrameUs = -1;

    public VideoEncoder(VideoEncoderConfig config, VideoEncoderCallback callback) {
        super(TAG);
        this.callback = callback;
        setVideoConfig(config);
    }

    /**
     * Used from the next start. A config without a size gets the screen's size at its resolution
     * type.
     */
    public void setVideoConfig(VideoEncoderConfig config) {
        if (config == null) {
            config = new VideoEncoderConfig();
        }
        // Only a missing width or height brings in the screen's size, and only then is a
        // non-positive bit rate filled in; without an app context the config stays as given.
        if ((config.getWidth() <= 0 || config.getHeight() <= 0) && GRecorder.getAppContext() != null) {
            VideoEncoderConfig screen = VideoEncoderConfig.createVideoConfig(GRecorder.getAppContext(), config.getResolutionType());
            // The caller's config object itself is changed.
            config.setWidth(screen.getWidth());
            config.setHeight(screen.getHeight());
            if (config.getBitRate() <= 0) {
                config.setBitRate(screen.getBitRate());
            }
        }
        this.config = config;
    }

    public VideoEncoderConfig getConfig() {
        return config;
    }

    /**
     * Only valid inside onEncoderConfig; the same surface is returned for the rest of the run.
     */
    public synchronized Surface createInputSurface() {
        // Returns null when called before prepare has set the codec or after finish has cleared
        // it.
        if (inputSurface == null && codec != null) {
            inputSurface = codec.createInputSurface();
        }
        return inputSurface;
    }

    public void start() {
        // startThread itself returns false when the encoder is already working, and that result is
        // ignored here.
        startThread("GRecorder_VideoEncoder", new Runnable() {
            @Override
            public void run() {
                prepare();
            }
        });
    }

    private void prepare() {
        frameCount = 0;
        firstPtsUs = -1;
        lastPtsUs = -1;
        lastSyncFrameUs = -1;
        VideoEncoderConfig c = config;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, c.getWidth(), c.getHeight());
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, c.getBitRate());
            format.setInteger(MediaFormat.KEY_FRAME_RATE, c.getFrameRate());
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, c.getIFrameInterval());
            Logger2.i(TAG, "prepare: " + format);
            MediaCodec mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            // Published under the lock that createInputSurface also takes, before onEncoderConfig
            // needs it.
            synchronized (this) {
                codec = mediaCodec;
            }
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // Runs between configure and start, the only window in which MediaCodec allows
            // createInputSurface.
            callback.onEncoderConfig(this);
            mediaCodec.start();
            callback.onEncoderStart(this, 0);
        } catch (Exception e) {
            Logger2.logTr(TAG, e);
            // Releases the codec, and any surface made so far, and ends the thread, so a failed
            // start leaves nothing running.
            finish();
            callback.onEncoderStart(this, 1);
        }
    }

    /**
     * Called after a frame with this presentation time went into the input surface.
     */
    public void handleVideoData(final long ptsUs) {
        // Dropped when not working, and skipped once codec is null, so frames after stop or a
        // failed start are not counted.
        post(new Runnable() {
            @Override
            public void run() {
                if (codec == null) {
                    return;
                }
                frameCount++;
                if (firstPtsUs < 0) {
                    // firstPtsUs and lastPtsUs bound the time span that stop divides by.
                    firstPtsUs = ptsUs;
                }
                lastPtsUs = ptsUs;
                requestSyncFrameIfDue(ptsUs);
                // The caller draws frames into the surface, so this only collects output; nothing
                // is queued here.
                drain(false);
            }
        });
    }

    /**
     * GRecorder.customKeyFrameIntervalUs, when set, asks for a key frame at least that often.
     */
    private void requestSyncFrameIfDue(long ptsUs) {
        long interval = GRecorder.customKeyFrameIntervalUs;
        if (interval <= 0) {
            return;
        }
        // The first frame always requests one, and later frames do so once interval has passed.
        // For example, with an interval of 2000000 µs and a request at 0, a frame at 1900000 does
        // not request one and a frame at 2000000 does.
        if (lastSyncFrameUs < 0 || ptsUs - lastSyncFrameUs >= interval) {
            lastSyncFrameUs = ptsUs;
            Bundle params = new Bundle();
            // The key alone asks the codec for a sync frame soon after, not necessarily on this
            // frame.
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            codec.setParameters(params);
        }
    }

    /**
     * Ends the stream; the callback's onEncoderStop follows once the codec is released, or at once
     * when the codec is not running (it failed to start).
     *
     * @return the frame rate of the frames handled so far, 0 when there were fewer than two
     */
    public int stop() {
        // Read on the caller's thread before stopping, so these values may lag frames still queued
        // on the encoder thread.
        long first = firstPtsUs;
        long last = lastPtsUs;
        // The number of intervals, one fewer than the frames, is divided by the span. For example,
        // 61 frames from 0 to 2000000 µs give 60 * 1000000 / 2000000 = 30.
        int fps = last > first && first >= 0 ? (int) ((frameCount - 1) * 1000000L / (last - first)) : 0;
        stopThread(new Runnable() {
            @Override
            public void run() {
                // Surface input is ended with signalEndOfInputStream instead of an empty flagged
                // input buffer.
                codec.signalEndOfInputStream();
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onEncoderStop(VideoEncoder.this);
            }
        });
        return fps;
    }

    @Override
    void onOutputFormat(MediaFormat format) {
        callback.onOutputFormatChanged(this, format);
    }

    @Override
    void onOutputData(ByteBuffer data, MediaCodec.BufferInfo info) {
        callback.onDataAvailable(this, data, info);
    }

    @Override
    void finish() {
        // The surface is taken under the same lock as createInputSurface, and it is released only
        // after the codec that draws from it.
        Surface surface;
        synchronized (this) {
            surface = inputSurface;
            inputSurface = null;
        }
        super.finish();
        if (surface != null) {
            surface.release();
        }
    }
}
