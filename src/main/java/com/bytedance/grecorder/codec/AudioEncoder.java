/*
 * Encodes 16-bit PCM to AAC with MediaCodec on the thread CodecEncoder owns. start stamps the base
 * time and runs prepare on that thread; prepare configures the codec from the current config and
 * reports success or failure through onEncoderStart. Each handleAudioData copies the samples and
 * posts a task that feeds them into input buffers with derived sample times, then drains ready
 * output to onDataAvailable. stop queues an end-of-stream buffer, drains up to it, releases the
 * codec and calls onEncoderStop.
 */
package com.bytedance.grecorder.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.bytedance.grecorder.base.codec.AudioEncoderConfig;
import com.bytedance.grecorder.base.log.Logger2;

import java.nio.ByteBuffer;

/**
 * AAC encoder for 16-bit PCM, on its own thread: handleAudioData() copies the samples and queues
 * them there, and stop() ends the stream and releases the codec.
 */
public class AudioEncoder extends CodecEncoder {
    private static final String TAG = "GRecorderAudioEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    /**
     * How long feed and stop wait for a free input buffer: 10000 µs, or 10 ms.
     */
    private static final long INPUT_TIMEOUT_US = 10000;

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
    /**
     * Volatile because setConfig may run on any thread while prepare and feed read it on the
     * encoder thread; each of them reads it once into a local.
     */
    private volatile AudioEncoderConfig config;
    /**
     * Base of every sample time; it is set before the thread starts, so the first posted chunk
     * already sees it.
     */
    private volatile long startTimeNs;
    /**
     * Last queued sample time, -1 before the first buffer; only the encoder thread uses it.
     */
    private long lastPtsUs = -1;

    public AudioEncoder(AudioEncoderConfig config, AudioEncoderCallback callback) {
        super(TAG);
        this.callback = callback;
        setConfig(config);
    }

    /**
     * Used from the next start.
     */
    public void setConfig(AudioEncoderConfig config) {
        // A null config falls back to a default AudioEncoderConfig, so config is never null.
        this.config = config != null ? config : new AudioEncoderConfig();
    }

    public AudioEncoderConfig getConfig() {
        return config;
    }

    /**
     * Sample times count from now, on the System.nanoTime() clock.
     */
    public void start() {
        // A second start while running keeps the first start's base time and thread.
        if (isWorking()) {
            return;
        }
        startTimeNs = System.nanoTime();
        startThread("GRecorder_AudioEncoder", new Runnable() {
            @Override
            public void run() {
                prepare();
            }
        });
    }

    private void prepare() {
        // Reset so that times from a previous run do not push this run's times upward.
        lastPtsUs = -1;
        AudioEncoderConfig c = config;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, c.sampleRate, c.channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, c.profile);
            format.setInteger(MediaFormat.KEY_BIT_RATE, c.bitRate);
            Logger2.i(TAG, "prepare: " + format);
            MediaCodec mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            // Assigned only once the codec runs, so posted tasks that check codec for null skip
            // their input until then.
            codec = mediaCodec;
            callback.onEncoderStart(this, 0);
            drain(false);
        } catch (Exception e) {
            Logger2.logTr(TAG, e);
            // Clears working and ends the thread, so later handleAudioData calls are dropped and
            // stop calls onEncoderStop at once.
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
        // Returns at once when not working, so samples arriving before start or after a failed
        // start are dropped.
        if (!isWorking() || data == null || size <= 0) {
            return;
        }
        // Copies at most data.length bytes, so a size larger than the array does not throw.
        final byte[] copy = new byte[Math.min(size, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        post(new Runnable() {
            @Override
            public void run() {
                // codec is null when prepare failed after this task was queued; the check skips
                // such tasks.
                if (codec != null) {
                    try {
                        feed(copy, timestampNs);
                        // Draining after each feed passes encoded output to the callback as input
                        // goes in, without a separate drain loop.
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
        // Bytes per PCM frame are 2 bytes per 16-bit sample times the channel count, so stereo
        // gives 4; a channel count below 1 counts as 1.
        int bytesPerFrame = 2 * Math.max(1, c.channelCount);
        // Microseconds since start; a chunk stamped before start is clamped to 0.
        long basePtsUs = Math.max(0, (timestampNs - startTimeNs) / 1000);
        int offset = 0;
        while (offset < pcm.length) {
            int index = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
            // When no buffer frees up within the timeout, the rest of this chunk is dropped
            // instead of blocking the thread.
            if (index < 0) {
                Logger2.w(TAG, "no input buffer, drop " + (pcm.length - offset) + " bytes");
                return;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            // A chunk larger than one input buffer is split across several buffers.
            int count = Math.min(pcm.length - offset, input.remaining());
            input.put(pcm, offset, count);
            // Each buffer's time is the chunk's base plus the frames queued before it. For
            // example, at 44100 Hz stereo an offset of 8192 bytes is 2048 frames, which is 2048 *
            // 1000000 / 44100 = 46439 µs after the base.
            long ptsUs = basePtsUs + (offset / bytesPerFrame) * 1000000L / c.sampleRate;
            // The muxer takes only growing sample times.
            if (ptsUs <= lastPtsUs) {
                // Bumping by 1 µs keeps overlapping chunks in order, at the cost of a slight
                // forward drift.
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
        // Both tasks run on the encoder thread after every chunk already queued, so the
        // end-of-stream buffer follows the last fed chunk.
        stopThread(new Runnable() {
            @Override
            public void run() {
                // If no input buffer frees up within the timeout, no end marker is queued, and
                // drain(true) gives up after its limit of empty waits.
                int index = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
                if (index >= 0) {
                    // The end marker takes a time just past the last sample, or 0 when nothing was
                    // fed.
                    codec.queueInputBuffer(index, 0, 0, Math.max(0, lastPtsUs + 1),
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onEncoderStop(AudioEncoder.this);
            }
        });
    }

    @Override
    void onOutputFormat(MediaFormat format) {
        // Called from drain on the encoder thread.
        callback.onOutputFormatChanged(this, format);
    }

    @Override
    void onOutputData(ByteBuffer data, MediaCodec.BufferInfo info) {
        callback.onDataAvailable(this, data, info);
    }
}
