package com.bytedance.grecorder.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.bytedance.grecorder.base.codec.AudioEncoderConfig;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.utils.CpuOptimizer;

import java.nio.ByteBuffer;

/**
 * AAC encoder for 16-bit PCM. The codec lives on its own thread: handleAudioData() copies the
 * samples and queues them there, and stop() ends the stream and releases the codec.
 */
public class AudioEncoder {
    private static final String TAG = "GRecorderAudioEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final long INPUT_TIMEOUT_US = 10000;
    private static final long DRAIN_TIMEOUT_US = 10000;
    private static final int END_OF_STREAM_WAITS = 50;

    public interface AudioEncoderCallback {
        /**
         * code 0 when the codec runs, else the codec could not be set up.
         */
        void onEncoderStart(AudioEncoder encoder, int code);

        void onOutputFormatChanged(AudioEncoder encoder, MediaFormat mediaFormat);

        void onDataAvailable(AudioEncoder encoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

        void onEncoderStop(AudioEncoder encoder);
    }

    private final AudioEncoderCallback callback;
    private volatile AudioEncoderConfig config;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private Handler handler;
    private MediaCodec codec;
    private volatile boolean working;
    private volatile long startTimeNs;
    private long lastPtsUs = -1;

    public AudioEncoder(AudioEncoderConfig config, AudioEncoderCallback callback) {
        this.callback = callback;
        setConfig(config);
    }

    /**
     * Used from the next start.
     */
    public void setConfig(AudioEncoderConfig config) {
        this.config = config != null ? config : new AudioEncoderConfig();
    }

    public AudioEncoderConfig getConfig() {
        return config;
    }

    public boolean isWorking() {
        return working;
    }

    /**
     * Sample times are taken from now, on the System.nanoTime() clock.
     */
    public synchronized void start() {
        if (working) {
            return;
        }
        working = true;
        startTimeNs = System.nanoTime();
        lastPtsUs = -1;
        HandlerThread thread = new HandlerThread("GRecorder_AudioEncoder");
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
        AudioEncoderConfig c = config;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, c.sampleRate, c.channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, c.profile);
            format.setInteger(MediaFormat.KEY_BIT_RATE, c.bitRate);
            Logger2.i(TAG, "prepare: " + format);
            MediaCodec mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            codec = mediaCodec;
            callback.onEncoderStart(this, 0);
            drain(false);
        } catch (Exception e) {
            Logger2.logTr(TAG, e);
            finish();
            callback.onEncoderStart(this, 1);
        }
    }

    /**
     * Queues size bytes of 16-bit PCM captured at timestampNs (System.nanoTime() clock). The bytes
     * are copied, so the caller may reuse its array. id and bitsPerSample are not needed: the
     * format is the one configured.
     */
    public void handleAudioData(int id, byte[] data, int size, int bitsPerSample, final long timestampNs) {
        Handler h = handler;
        if (!working || h == null || data == null || size <= 0) {
            return;
        }
        final byte[] copy = new byte[Math.min(size, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        h.post(new Runnable() {
            @Override
            public void run() {
                if (codec != null) {
                    try {
                        feed(copy, timestampNs);
                        drain(false);
                    } catch (Exception e) {
                        Logger2.logTr(TAG, e);
                    }
                }
            }
        });
    }

    private void feed(byte[] pcm, long timestampNs) {
        AudioEncoderConfig c = config;
        int bytesPerFrame = 2 * Math.max(1, c.channelCount);
        long basePtsUs = Math.max(0, (timestampNs - startTimeNs) / 1000);
        int offset = 0;
        while (offset < pcm.length) {
            int index = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
            if (index < 0) {
                Logger2.w(TAG, "no input buffer, drop " + (pcm.length - offset) + " bytes");
                return;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            int count = Math.min(pcm.length - offset, input.remaining());
            input.put(pcm, offset, count);
            long ptsUs = basePtsUs + (offset / bytesPerFrame) * 1000000L / c.sampleRate;
            // The muxer takes only growing sample times.
            if (ptsUs <= lastPtsUs) {
                ptsUs = lastPtsUs + 1;
            }
            lastPtsUs = ptsUs;
            codec.queueInputBuffer(index, 0, count, ptsUs, 0);
            offset += count;
        }
    }

    /**
     * Ends the stream; the callback's onEncoderStop follows once the codec is released, or at once
     * when the codec is not running (it failed to start).
     */
    public void stop() {
        Handler h;
        synchronized (this) {
            h = handler;
        }
        if (h == null) {
            callback.onEncoderStop(this);
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                if (codec != null) {
                    try {
                        int index = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
                        if (index >= 0) {
                            codec.queueInputBuffer(index, 0, 0, Math.max(0, lastPtsUs + 1),
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                        drain(true);
                    } catch (Exception e) {
                        Logger2.logTr(TAG, e);
                    }
                }
                finish();
                callback.onEncoderStop(AudioEncoder.this);
            }
        });
    }

    private void drain(boolean endOfStream) {
        int waits = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? DRAIN_TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++waits >= END_OF_STREAM_WAITS) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                callback.onOutputFormatChanged(this, codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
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

    private void finish() {
        MediaCodec mediaCodec;
        synchronized (this) {
            mediaCodec = codec;
            codec = null;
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
    }
}
