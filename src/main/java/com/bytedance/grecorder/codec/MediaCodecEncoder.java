/*
 * Drives one video encoder and, when an audio config is given, one audio encoder, and fans their
 * encoded output out to a list of consumers. Consumers are started with the track formats only
 * after the video format is known and, when audio is active, the audio format too. Video frames
 * that arrive before that are copied into a queue and replayed first; early audio frames are
 * dropped. Both encoders' stop callbacks go through encoderStop, which ends the consumers once
 * neither encoder is working, and the end listener hears success only when every consumer reports
 * it has ended.
 */
package com.bytedance.grecorder.codec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bytedance.grecorder.base.api.Consumer2;
import com.bytedance.grecorder.base.api.EncodeStateHolder;
import com.bytedance.grecorder.base.api.Encoder;
import com.bytedance.grecorder.base.api.VideoEncodeConfigListener;
import com.bytedance.grecorder.base.codec.AudioEncoderConfig;
import com.bytedance.grecorder.base.codec.VideoEncoderConfig;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.monitor.FrameReporter;
import com.bytedance.grecorder.base.monitor.MonitorUtils;
import com.bytedance.grecorder.base.settings.SettingsManager;
import com.bytedance.grecorder.base.utils.AudioTools;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Encoder callbacks run on encoder threads, so shared start state is changed under this object's
 * monitor and read through volatile fields.
 */
public class MediaCodecEncoder implements Encoder, EncodeStateHolder {
    private static final String TAG = "UnityMediaCodecEncoder";
    /**
     * TrackId
     */
    protected String trackId;

    /**
     * Encoder running status
     */
    private volatile boolean running;
    /**
     * Set by encoderStop so consumers are ended once per start; reset clears it.
     */
    private volatile boolean stopped;

    /**
     * Told about video encoder configuration from the video callback; may be null, so every use is
     * checked.
     */
    private VideoEncodeConfigListener encodeStateListener;

    /**
     * Callback for the end result
     */
    private Encoder.EncoderListener endCallback;

    private volatile VideoEncoder videoEncoder;

    /**
     * Stays null when the constructor gets no audio config; every use checks for null directly or
     * through getAudioEncoder.
     */
    private volatile AudioEncoder audioEncoder;

    /**
     * Video and audio formats
     */
    private volatile MediaFormat videoFormat;
    private volatile MediaFormat audioFormat;

    /**
     * Holds copies of video frames encoded before the consumers start; only video is ever cached
     * here.
     */
    private volatile Queue<Pair<ByteBuffer, MediaCodec.BufferInfo>> pendingBuffers = new ConcurrentLinkedQueue<>();

    /**
     * Combined with the audio setting in getAudioEncoder, so audio can be turned off even when an
     * audio encoder exists.
     */
    private boolean audioSupported = true;

    /**
     * Read without the lock on the fast path, but only set under the monitor in
     * startConsumerIfReady.
     */
    private volatile boolean consumerStarted;
    /**
     * Set by cachePendingData; flushPendingData dispatches cached entries only while it is true.
     */
    private volatile boolean videoPending;


    /**
     * Copy-on-write lets encoder threads iterate while consumers are added or removed elsewhere.
     */
    protected List<Consumer2> consumers = new CopyOnWriteArrayList<>();

    /**
     * Returned by getType and sent as the type in the start and stop monitor events.
     */
    protected String encoderType = "android_media";

    public MediaCodecEncoder(VideoEncoderConfig videoEncoderConfig, AudioEncoderConfig audioConfig) {
        videoEncoder = new VideoEncoder(videoEncoderConfig, new VideoEncoder.VideoEncoderCallback() {
            @Override
            @WorkerThread
            public void onEncoderConfig(VideoEncoder encoder){
                if(encodeStateListener != null){
                    encodeStateListener.onVideoEncodeConfig();
                }
            }


            @Override
            public void onEncoderStart(VideoEncoder encoder, int code) {

            }

            @Override
            public void onOutputFormatChanged(VideoEncoder encoder, MediaFormat mediaFormat) {
                // Written before taking the lock; the readiness check runs under the monitor so it
                // cannot race the audio format callback.
                videoFormat = mediaFormat;
                synchronized (MediaCodecEncoder.this) {
                    startConsumerIfReady();
                }
            }

            @Override
            public void onDataAvailable(VideoEncoder encoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
                if (Logger2.enable()) {
                    Logger2.d(TAG, "onDataAvailable(video)");
                }
                // Fast path once consumers have started, with no locking per frame.
                if (consumerStarted) {
                    dispatchVideoFrame(byteBuffer, bufferInfo);
                } else {
                    synchronized (MediaCodecEncoder.this) {
                        // Checked again under the lock because the format callback may have
                        // started consumers meanwhile; caching then would leave this frame in a
                        // queue that is never flushed again.
                        if (!consumerStarted) {
                            if (Logger2.enable()) {
                                Logger2.i(TAG, "Consumer not start, save it first, type is video");
                            }
                            // 先缓存，等待 format 下发。
                            cachePendingData(byteBuffer, bufferInfo);
                            return;
                        }
                    }
                    // Reached when consumers started between the two checks.
                    dispatchVideoFrame(byteBuffer, bufferInfo);
                }
            }

            @Override
            public void onEncoderStop(VideoEncoder encoder) {
                // Either encoder stopping calls encoderStop, which returns early until both have
                // stopped.
                encoderStop();
            }
        });
        if (audioConfig != null) {
            Logger2.i(TAG, "audioConfig: " + audioConfig.toString());
            audioEncoder = new AudioEncoder(audioConfig, new AudioEncoder.AudioEncoderCallback() {
                @Override
                public void onEncoderStart(AudioEncoder encoder, int code) {

                }

                @Override
                public void onOutputFormatChanged(AudioEncoder encoder, MediaFormat mediaFormat) {
                    if (Logger2.enable()) {
                        Logger2.d(TAG, "onOutputFormatChanged(audio)");
                    }
                    audioFormat = mediaFormat;
                    synchronized (MediaCodecEncoder.this) {
                        startConsumerIfReady();
                    }
                }

                @Override
                public void onDataAvailable(AudioEncoder encoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
                    if (Logger2.enable()) {
                        Logger2.d(TAG, "onDataAvailable(audio)");
                    }
                    // Unlike video, audio data that arrives before the consumers start is not
                    // cached.
                    if (consumerStarted) {
                        dispatchAudioFrame(byteBuffer, bufferInfo);
                    } else {
                        if (Logger2.enable()) {
                            Logger2.d(TAG, "Consumer not start, type is audio");
                        }
                    }
                }

                @Override
                public void onEncoderStop(AudioEncoder encoder) {
                    encoderStop();
                }
            });
        } else {
            Logger2.i(TAG, "audioConfig is null");
        }
    }

    @Override
    public void updateVideoConfig(VideoEncoderConfig videoEncoderConfig) {
        videoEncoder.setVideoConfig(videoEncoderConfig);
    }

    @Override
    public void updateAudioConfig(AudioEncoderConfig audioEncoderConfig) {
        if (audioEncoder != null) {
            audioEncoder.setConfig(audioEncoderConfig);
        }
    }

    @Override
    public void setOnEncodeStateListener(VideoEncodeConfigListener listener) {
        encodeStateListener = listener;
    }

    @Override
    public Surface createInputSurface() {
        return videoEncoder.createInputSurface();
    }

    private AudioEncoder getAudioEncoder() {
        // Audio counts as off when the setting is off or support was cleared. This affects start,
        // end, audio pushes and the readiness check.
        if (!SettingsManager.inst().getSettings().isOpenAudio() || !audioSupported) {
            return null;
        }
        return audioEncoder;
    }


    @Override
    public void setIsSupportAudio(boolean isSupportAudio) {
        this.audioSupported = isSupportAudio;
    }

    @Override
    public boolean isEnd() {
        // True before the first start, after end, and after a failed start.
        return !running;
    }

    @NonNull
    @Override
    public VideoEncoderConfig getVideoConfig() {
        return videoEncoder.getConfig();
    }

    @Nullable
    @Override
    public AudioEncoderConfig getAudioConfig() {
        if (audioEncoder == null) {
            return null;
        }
        return audioEncoder.getConfig();
    }


    @Override
    public void pushVideoData(byte[] data, int width, int height, long presentationTimeUs) {
        if (Logger2.enable()) {
            Logger2.d(TAG, "pushFrameData()");
        }
        // Only the timestamp reaches the video encoder; the byte array, width and height are not
        // used here.
        if (!running) {
            // Dividing by 1000 turns microseconds into milliseconds, for example 2,500,000 becomes
            // 2500.
            FrameReporter.inst().reportInterval(presentationTimeUs / 1000, 0, 12200, null);
            return;
        }
        videoEncoder.handleVideoData(presentationTimeUs);
    }

    @Override
    public void pushAudioData(int id, float[] data, int readSize, long presentationTimeUs) {
        if (data != null) {
            // Floats become 16-bit PCM, so the byte size is twice the sample count: 480 samples
            // give 960 bytes. Null data is ignored.
            pushAudioData(id, AudioTools.getInstance().getBytePCM16(data, readSize), readSize * 2, 16, presentationTimeUs);
        }
    }

    @Override
    public void pushAudioData(int id, byte[] data, int byteSize, int bitsPerSample, long presentationTimeUs) {
        if (Logger2.enable()) {
            Logger2.d(TAG, "pushAudioData()");
        }
        // Checked before running, so a push with audio off logs an error even while stopped.
        if (getAudioEncoder() == null) {
            Logger2.e(TAG, "pushAudioData: Audio encoder is null!");
            return;
        }
        if (!running) {
            FrameReporter.inst().reportInterval(presentationTimeUs / 1000, 1, 22200, null);
            return;
        }
        logPeriodically();
        getAudioEncoder().handleAudioData(id, data, byteSize, bitsPerSample, presentationTimeUs);
    }

    private void logPeriodically() {
        // The log counter only advances when periodic logging is on.
        if (!SettingsManager.inst().getSettings().isOpenPeriodLog()) {
            return;
        }
        Logger2.increateLogCount();
    }

    /**
     * Whether the encoder is running.
     */
    public boolean isStart() {
        return running;
    }


    @Override
    public void start() {
        // Outside the try, so an exception from a consumer's reset is not caught here.
        resetConsumers();
        try {
            Logger2.d(TAG, "start()");
            // Clears formats, cached frames and flags, so a restart waits for fresh formats from
            // both encoders.
            reset();
            // Set before the encoders start; the catch sets it back to false if either start
            // throws.
            running = true;
            videoEncoder.start();
            AudioEncoder encoder = getAudioEncoder();
            if (encoder != null) {
                encoder.start();
            }
            reportStartEvent(0, null);
        } catch (Exception e) {
            running = false;
            e.printStackTrace();
            Logger2.logTr(TAG, e);
            reportStartEvent(1, e.getMessage());
        }
    }

    private void reset() {
        consumerStarted = false;
        stopped = false;
        videoFormat = null;
        audioFormat = null;
        running = false;
        if (pendingBuffers != null) {
            pendingBuffers.clear();
        }
        videoPending = false;
    }

    @Override
    public void end(Encoder.EncoderListener listener) {
        // Stored even when already stopped, so later consumer callbacks go to the newest listener.
        endCallback = listener;
        int fps = 0;
        try {
            if (Logger2.enable()) {
                Logger2.d(TAG, "end()");
            }
            // 已经停止,不用再处理
            if (!running) {
                // When not running, the end listener gets no callback from this method.
                return;
            }
            // Cleared first so pushes arriving during shutdown are rejected.
            running = false;

            // The frame rate from the video encoder goes into the stop event; it stays 0 if stop
            // throws first.
            fps = videoEncoder.stop();
            if (getAudioEncoder() != null) {
                getAudioEncoder().stop();
            }

           reportStopEvent(0, null, fps);
        } catch (Exception e) {
            e.printStackTrace();
            reportStopEvent(1, null, fps);
            Logger2.logTr(TAG, e);
        }
    }

    @WorkerThread
    public void encoderStop() {
        synchronized (this) {
            if (stopped) {
                return;
            }
            // While either encoder is still working this does nothing; the later encoder's stop
            // callback completes the shutdown. Audio is only checked when active.
            if (videoEncoder.isWorking() || (getAudioEncoder() != null && getAudioEncoder().isWorking())) {
                return;
            }
            running = false;
            stopped = true;
            endConsumers();
            // Video cached but never flushed, because formats never arrived, is discarded here.
            pendingBuffers.clear();
        }
    }

    @SuppressLint("NewApi")
    private void cachePendingData(ByteBuffer data, MediaCodec.BufferInfo info) {
        // Copies position to limit, so the cached frame no longer depends on the source buffer.
        byte[] contents = new byte[data.remaining()];
        data.get(contents);
        MediaCodec.BufferInfo infoCopy = new MediaCodec.BufferInfo();
        infoCopy.set(info.offset, info.size, info.presentationTimeUs, info.flags);
        pendingBuffers.add(new Pair<>(ByteBuffer.wrap(contents), infoCopy));
        videoPending = true;
    }

    @SuppressLint("NewApi")
    private void flushPendingData() {
        // Entries are replayed in arrival order.
        if (pendingBuffers.size() > 0) {
            Logger2.i(TAG, "Apply encoded " + (videoPending ? "video" : "audio") + " data, size is " + pendingBuffers.size());
            Pair<ByteBuffer, MediaCodec.BufferInfo> data = pendingBuffers.poll();
            while (data != null) {
                if (videoPending) {
                    dispatchVideoFrame(data.first, data.second);
                }
                data = pendingBuffers.poll();
            }
        }
    }

    private void startConsumerIfReady() {
        // Example: with audio active and the video format first, this only warns; when the audio
        // format arrives, consumers start. The flag is set only after the flush, so a video
        // callback racing in takes the locked path, waits for the monitor, and lands after the
        // cached frames.
        if (!consumerStarted && videoFormat != null && (getAudioEncoder() == null || audioFormat != null)) {
            Logger2.i(TAG, "#startConsumerIfReady OK!");
            startConsumersWithFormats(videoFormat, audioFormat);
            flushPendingData();
            consumerStarted = true;
            return;
        }

        // Explains why the start was deferred.
        if (videoFormat == null) {
            Logger2.w(TAG, "#startConsumerIfReady mVideoFormat is null.");
        } else if (getAudioEncoder() != null && audioFormat == null) {
            Logger2.w(TAG, "#startConsumerIfReady record audio,but mAudioFormat is null.");
        }
    }

    @Override
    public void updateTrackId(String trackId) {
        // Given to consumers when they start and sent in the monitor events.
        this.trackId = trackId;
    }

    @Override
    public Encoder addConsumer(Consumer2 consumer) {
        Logger2.i(TAG, "addConsumer");
        if (null != consumer) {
            // Each added consumer gets its own listener that relays to the end callback.
            consumer.setListener(new Consumer2.ConsumerListener() {
                @Override
                public void onSuccess(String outputPath) {
                    notifySuccessIfAllEnded(outputPath);
                }

                @Override
                public void onError(int error, String msg) {
                    // Code 5 becomes 6 when no video format arrived and 7 when the video format is
                    // set but no audio format is. Otherwise the code stays 5 with a generic
                    // message.
                    if (error == 5) {
                        boolean noVideo = videoFormat == null;
                        boolean noAudio = audioFormat == null;
                        if (noVideo) {
                            error = 6;
                            msg = "stop err: no video data write. maybe too early to stop";
                        } else if (noAudio) {
                            error = 7;
                            msg = "stop err: no audio data write. maybe too early to stop";
                        } else {
                            msg = "stop err: other reason";
                        }
                    }
                    // Null until end has been called, so earlier errors are not reported.
                    if (endCallback != null) {
                        endCallback.onError(error, msg);
                    }
                }
            });
            consumers.add(consumer);
        }
        return this;
    }

    /**
     * Each consumer's success triggers this check. With two consumers the first returns early and
     * the second reports its own output path. With no consumers it reports at once.
     */
    private void notifySuccessIfAllEnded(String outputPath) {
        //loop get consumer
        for (int i = 0; i < consumers.size(); i++) {
            Consumer2 consumer2 = consumers.get(i);
            if (!consumer2.isEnd()) {
                return;
            }
        }
        Encoder.EncoderListener callback = endCallback;
        if (callback != null) {
            callback.onSuccess(outputPath);
        }
    }

    @Override
    public Encoder removeConsumer(Consumer2 consumerListener) {
        if (null != consumerListener) {
            consumers.remove(consumerListener);
        }
        return this;
    }

    @Override
    public List<Consumer2> getConsumerList() {
        // Returns the live list, not a copy.
        return consumers;
    }

    @Override
    public String getType() {
        return encoderType;
    }

    /**
     * Consumer initialization
     */
    private void resetConsumers() {
        // Puts each consumer back to its starting state before a new start.
        for (Consumer2 consumer1 : consumers) {
            consumer1.reset();
        }
    }

    protected void endConsumers() {
        for (Consumer2 consumer : consumers) {
            consumer.end();
        }
    }

    /**
     * Starts consumers without formats; nothing in this class calls it.
     */
    protected void startConsumers() {
        for (Consumer2 consumer : consumers) {
            consumer.updateTrackId(trackId);
            consumer.start();
        }
    }

    protected void startConsumersWithFormats(MediaFormat videoFormat, MediaFormat audioFormat) {
        for (Consumer2 consumer : consumers) {
            consumer.updateTrackId(trackId);
            consumer.start(videoFormat, audioFormat);
        }
    }

    protected void dispatchVideoFrame(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        // With no consumers the frame is dropped and the loss is reported.
        if (consumers.isEmpty()) {
            Logger2.e(TAG, "video comsumer list empty.");
            FrameReporter.inst().reportOnce(bufferInfo.presentationTimeUs, 0, 13100, null);
            return;
        }
        for (Consumer2 consumer : consumers) {
            consumer.onVideoFrame(encodedData, bufferInfo);
        }
    }

    protected void dispatchAudioFrame(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        if (consumers.isEmpty()) {
            Logger2.e(TAG, "audio comsumer list empty.");
            FrameReporter.inst().reportOnce(bufferInfo.presentationTimeUs, 1, 23100, null);
            return;
        }
        for (Consumer2 consumer : consumers) {
            consumer.onAudioFrame(encodedData, bufferInfo);
        }
    }

    @Override
    public void sendApplicationPauseStatus(boolean inBackground, long time) {

    }

    @Override
    public void release() {

    }

    /**
     * Start event
     *
     * @param status  Status：0 is success，1 is fail
     * @param message msg
     */
    protected void reportStartEvent(int status, String message) {
        // Any JSON or monitor exception is caught and printed, so reporting never breaks start.
        try {
            JSONObject value = new JSONObject();
            value.put("track_id", trackId);
            if (!TextUtils.isEmpty(message)) {
                value.put("message", message);
            }
            JSONObject category = new JSONObject();
            category.put("type", encoderType);
            category.put("status", status);
            MonitorUtils.monitorEvent("grecorder_encode_start", category, null, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop event
     *
     * @param status  Status：0 is success，1 is fail
     * @param message msg
     * @param extraFps fps
     */
    protected void reportStopEvent(int status, String message, int extraFps) {
        try {
            JSONObject metric = new JSONObject();
            JSONObject value = new JSONObject();
            value.put("track_id", trackId);
            if (!TextUtils.isEmpty(message)) {
                value.put("message", message);
            }
            // The frame rate goes into the metric object; the track id and message go into the
            // value.
            metric.put("fps", extraFps);

            JSONObject category = new JSONObject();
            category.put("type", encoderType);
            category.put("status", status);
            MonitorUtils.monitorEvent("grecorder_encode_stop", category, metric, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
