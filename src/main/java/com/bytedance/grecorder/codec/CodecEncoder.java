/*
 * Base for the audio and video encoders: it owns one MediaCodec and the HandlerThread on which all
 * codec work runs. startThread sets working and starts the thread with a set-up task, and post
 * queues work while working is set. drain hands encoded output to the subclass through
 * onOutputFormat and onOutputData. stopThread ends the stream, drains it and calls finish, which
 * releases the codec and quits the thread. The handler and codec are swapped under the instance
 * lock, so other threads see a consistent pair.
 */
package com.bytedance.grecorder.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.utils.CpuOptimizer;

import java.nio.ByteBuffer;

/**
 * A MediaCodec encoder on its own thread: the codec is set up, fed, drained and released there.
 */
abstract class CodecEncoder {
    /**
     * The per-wait timeout for end-of-stream drains, 10 ms; plain drains do not wait at all.
     */
    private static final long DRAIN_TIMEOUT_US = 10000;
    /**
     * How many empty waits of DRAIN_TIMEOUT_US the end of stream may take.
     */
    private static final int END_OF_STREAM_WAITS = 50;

    private final String tag;
    /**
     * Reused by every drain; only the encoder thread touches it.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Set and cleared on the encoder thread; it is null before set-up succeeds and after finish.
     */
    protected MediaCodec codec;
    private Handler handler;
    /**
     * Volatile, so callers on other threads see when finish clears it.
     */
    private volatile boolean working;

    CodecEncoder(String tag) {
        this.tag = tag;
    }

    public boolean isWorking() {
        return working;
    }

    /**
     * Starts the thread and runs setUp on it. Returns false when already working.
     */
    synchronized boolean startThread(String threadName, final Runnable setUp) {
        if (working) {
            return false;
        }
        // Set before the thread starts, so a second call returns false at once.
        working = true;
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs first on the new thread, before the subclass's set-up.
                CpuOptimizer.checkEnableCPUReduce();
                setUp.run();
            }
        });
        return true;
    }

    /**
     * Runs the task on the thread while the encoder works; dropped otherwise.
     */
    void post(Runnable task) {
        Handler h;
        synchronized (this) {
            h = handler;
        }
        // working is read outside the lock, so a task posted just as finish quits the looper is
        // not run.
        if (working && h != null) {
            h.post(task);
        }
    }

    /**
     * On the thread, after endInput has ended the stream, drains to its end and releases the
     * codec; then onStopped runs. With no thread (the codec failed to start) onStopped runs at
     * once.
     */
    void stopThread(final Runnable endInput, final Runnable onStopped) {
        Handler h;
        synchronized (this) {
            h = handler;
        }
        // With no handler, set-up failed, the encoder never started, or it already stopped, so
        // there is nothing to drain.
        if (h == null) {
            onStopped.run();
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                // Skips draining when set-up failed, but finish and onStopped still run.
                if (codec != null) {
                    try {
                        endInput.run();
                        drain(true);
                    } catch (Exception e) {
                        // A failure while ending the stream is only logged, so the caller always
                        // hears of the stop.
                        Logger2.logTr(tag, e);
                    }
                }
                finish();
                onStopped.run();
            }
        });
    }

    abstract void onOutputFormat(MediaFormat format);

    abstract void onOutputData(ByteBuffer data, MediaCodec.BufferInfo info);

    /**
     * Hands on what the codec has encoded: all of it up to the end of stream when endOfStream is
     * set, else what is ready now.
     */
    void drain(boolean endOfStream) {
        int waits = 0;
        while (true) {
            // Plain drains poll without waiting; end-of-stream drains wait up to DRAIN_TIMEOUT_US
            // on each try.
            int index = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? DRAIN_TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // A plain drain returns on the first empty poll. An end-of-stream drain gives up
                // after END_OF_STREAM_WAITS empty polls in total, because waits is never reset.
                if (!endOfStream || ++waits >= END_OF_STREAM_WAITS) {
                    if (endOfStream) {
                        Logger2.w(tag, "no end of stream from the codec");
                    }
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The subclass forwards the new format to its callback.
                onOutputFormat(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec config travels in the output format, not as a sample.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && data != null) {
                    // Narrows the buffer to this sample's bytes, so the callback reads exactly
                    // bufferInfo.size bytes starting at offset.
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    onOutputData(data, bufferInfo);
                }
                // The buffer goes back to the codec as soon as the callback returns, so the
                // callback must copy or write the data before then.
                codec.releaseOutputBuffer(index, false);
                // The end-of-stream flag also ends a plain drain.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * On the thread: releases the codec and ends the thread.
     */
    void finish() {
        MediaCodec mediaCodec;
        synchronized (this) {
            // Taken and cleared under the lock, so only one caller stops the codec, and
            // createInputSurface, which uses the same lock, sees that it is gone.
            mediaCodec = codec;
            codec = null;
            working = false;
            if (handler != null) {
                // quitSafely still runs tasks that are already due; those tasks find codec null
                // and skip their work.
                handler.getLooper().quitSafely();
                handler = null;
            }
        }
        if (mediaCodec != null) {
            try {
                // A failing stop is logged, and release still runs.
                mediaCodec.stop();
            } catch (Exception e) {
                Logger2.logTr(tag, e);
            }
            mediaCodec.release();
        }
    }
}
