package com.bytedance.grecorder.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.codec.VideoEncoderConfig;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.utils.CpuOptimizer;

import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input surface. The codec lives on its own thread: start() sets it
 * up there and asks the callback for the surface, each handleVideoData() collects what the codec
 * has encoded, and stop() ends the stream and releases the codec.
 */
public class VideoEncoder {
    private static final String TAG = "GRecorderVideoEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final long DRAIN_TIMEOUT_US = 10000;
    /**
     * How many empty waits of DRAIN_TIMEOUT_US the end of stream may take.
     */
    private static final int END_OF_STREAM_WAITS = 50;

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
    private volatile VideoEncoderConfig config;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private Handler handler;
    private MediaCodec codec;
    private Surface inputSurface;
    private volatile boolean working;

    private long frameCount;
    private long firstPtsUs = -1;
    private long lastPtsUs = -1;
    private long lastSyncFrameUs = -1;

    public VideoEncoder(VideoEncoderConfig config, VideoEncoderCallback callback) {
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
        if ((config.getWidth() <= 0 || config.getHeight() <= 0) && GRecorder.getAppContext() != null) {
            VideoEncoderConfig screen = VideoEncoderConfig.createVideoConfig(GRecorder.getAppContext(), config.getResolutionType());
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

    public boolean isWorking() {
        return working;
    }

    /**
     * Only valid inside onEncoderConfig; the same surface is returned for the rest of the run.
     */
    public synchronized Surface createInputSurface() {
        if (inputSurface == null && codec != null) {
            inputSurface = codec.createInputSurface();
        }
        return inputSurface;
    }

    public synchronized void start() {
        if (working) {
            return;
        }
        working = true;
        frameCount = 0;
        firstPtsUs = -1;
        lastPtsUs = -1;
        lastSyncFrameUs = -1;
        HandlerThread thread = new HandlerThread("GRecorder_VideoEncoder");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepare();
            }
        });
    }

    private void prepare() {
        CpuOptimizer.checkEnableCPUReduce();
        VideoEncoderConfig c = config;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, c.getWidth(), c.getHeight());
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, c.getBitRate());
            format.setInteger(MediaFormat.KEY_FRAME_RATE, c.getFrameRate());
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, c.getIFrameInterval());
            Logger2.i(TAG, "prepare: " + format);
            MediaCodec mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            synchronized (this) {
                codec = mediaCodec;
            }
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            callback.onEncoderConfig(this);
            mediaCodec.start();
            callback.onEncoderStart(this, 0);
        } catch (Exception e) {
            Logger2.logTr(TAG, e);
            finish();
            callback.onEncoderStart(this, 1);
        }
    }

    /**
     * Called after a frame with this presentation time went into the input surface.
     */
    public void handleVideoData(final long ptsUs) {
        Handler h = handler;
        if (!working || h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                if (codec == null) {
                    return;
                }
                frameCount++;
                if (firstPtsUs < 0) {
                    firstPtsUs = ptsUs;
                }
                lastPtsUs = ptsUs;
                requestSyncFrameIfDue(ptsUs);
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
        if (lastSyncFrameUs < 0 || ptsUs - lastSyncFrameUs >= interval) {
            lastSyncFrameUs = ptsUs;
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            codec.setParameters(params);
        }
    }

    /**
     * Ends the stream; the callback's onEncoderStop follows once the codec is released, or at once
     * when the codec is not running (it failed to start).
     *
     * @return the frame rate of the frames handled, 0 when not running
     */
    public int stop() {
        Handler h;
        synchronized (this) {
            h = handler;
        }
        if (h == null) {
            callback.onEncoderStop(this);
            return 0;
        }
        int fps = lastPtsUs > firstPtsUs ? (int) ((frameCount - 1) * 1000000L / (lastPtsUs - firstPtsUs)) : 0;
        h.post(new Runnable() {
            @Override
            public void run() {
                if (codec != null) {
                    try {
                        codec.signalEndOfInputStream();
                        drain(true);
                    } catch (Exception e) {
                        Logger2.logTr(TAG, e);
                    }
                }
                finish();
                callback.onEncoderStop(VideoEncoder.this);
            }
        });
        return fps;
    }

    private void drain(boolean endOfStream) {
        int waits = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? DRAIN_TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++waits >= END_OF_STREAM_WAITS) {
                    if (endOfStream) {
                        Logger2.w(TAG, "no end of stream from the codec");
                    }
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                callback.onOutputFormatChanged(this, codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec config travels in the output format, not as a sample.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && data != null) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    callback.onDataAvailable(this, data, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * On the encoder thread: releases the codec and its surface, and ends the thread.
     */
    private void finish() {
        MediaCodec mediaCodec;
        Surface surface;
        synchronized (this) {
            mediaCodec = codec;
            surface = inputSurface;
            codec = null;
            inputSurface = null;
            working = false;
            if (handler != null) {
                handler.getLooper().quitSafely();
                handler = null;
            }
        }
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (Exception e) {
                Logger2.logTr(TAG, e);
            }
            mediaCodec.release();
        }
        if (surface != null) {
            surface.release();
        }
    }
}
