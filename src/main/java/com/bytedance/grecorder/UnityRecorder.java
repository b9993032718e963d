/*
 * Bridges a Unity game to the Android recording pipeline. Unity pushes GL textures, which go to a
 * GlRecorderCore; the core hands encoded bytes back through onDataAvailable, and they are pushed
 * into the single configured Encoder. A RecorderStatus field guards the lifecycle: start needs
 * STOPPED, a core created by init and an encoder set by setEncoder, then moves to STARTED and
 * starts audio, core and encoder. stop moves to STOPPING, and the encoder's end callback later
 * sets STOPPED. Screenshots are requested from Unity, come back through recordBitmap, and reach
 * the bitmap and file listeners on the main thread. init must run before setRecorderListener and
 * sendApplicationPauseStatus, which dereference the core.
 */
package com.bytedance.grecorder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.grecorder.adapter.unity.UnityRecorderAdapter;
import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.api.AudioSource;
import com.bytedance.grecorder.base.api.EncodeStateHolder;
import com.bytedance.grecorder.base.api.Encoder;
import com.bytedance.grecorder.base.api.Recorder;
import com.bytedance.grecorder.base.api.RecorderListener;
import com.bytedance.grecorder.base.api.VideoEncodeConfigListener;
import com.bytedance.grecorder.base.codec.AudioEncoderConfig;
import com.bytedance.grecorder.base.codec.VideoEncoderConfig;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.log.TimeCost;
import com.bytedance.grecorder.base.monitor.FrameReporter;
import com.bytedance.grecorder.base.monitor.MonitorUtils;
import com.bytedance.grecorder.base.storage.StorageManager2;
import com.bytedance.grecorder.base.thread.TaskExecutor;
import com.bytedance.grecorder.graphics.common.CommonGraphics;
import com.bytedance.grecorder.graphics.opengl.impl.GameEngine;
import com.bytedance.grecorder.graphics.opengl.impl.GlRecorderCore;
import com.bytedance.grecorder.graphics.opengl.reader.GlReader;
import com.bytedance.grecorder.graphics.opengl.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Unity与android的交互类，提供unity场景的录制与数据获取
 * <p>
 * recorder 实例在使用时建议采用单例方式进行初始化。
 */
public final class UnityRecorder implements Recorder, VideoEncodeConfigListener, CommonGraphics.DataListener, GlReader.ReaderListener {
    private static final String TAG = "UnityRecorderV2";
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile UnityRecorder instance;
    protected Recorder.BitmapCaptureListener captureBitmapListener;
    protected Recorder.FileCaptureListener captureFileListener;
    protected AudioSource audioRecorder;
    protected RecorderListener recorderListener;
    /**
     * A new random UUID is set on each start that passes the state and encoder checks, so monitor
     * events sent before the first start carry null.
     */
    protected String trackId;
    protected GlRecorderCore glRecorderCore;
    private int startCount = 0;
    private UnityListener unityListener;
    /**
     * Bound to the main looper so that bitmap, file and core-listener callbacks run on the main
     * thread whatever thread produced them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts as STOPPED, so the first start passes the status check.
     */
    private RecorderStatus status = RecorderStatus.STOPPED;

    /**
     * Holds the monitoring wrapper built in setStopRecorderListener, not the caller's listener
     * itself.
     */
    private Recorder.StopListener stopRecorderListener;
    /**
     * Only one encoder is held; getEncoderList wraps it in a list of zero or one element.
     */
    private Encoder encoder;

    private UnityRecorder() {
    }

    /**
     * The first null check skips locking once created; the second, inside the lock, stops two
     * racing threads from each building an instance.
     */
    public static UnityRecorder getInstance() {
        if (instance == null) {
            synchronized (UnityRecorder.class) {
                if (instance == null) {
                    instance = new UnityRecorder();
                }
            }
        }
        return instance;
    }

    public void setUnityListener(UnityListener unityListener) {
        this.unityListener = unityListener;
    }

    public boolean isStarted() {
        return status.isStarted();
    }

    @Override
    public void setCaptureBitmapListener(Recorder.BitmapCaptureListener listener) {
        captureBitmapListener = listener;
    }

    @Override
    public void setCaptureFileListener(String saveDir, Recorder.FileCaptureListener listener) {
        // A null or empty saveDir keeps the current screenshot directory and only replaces the
        // listener.
        if (!TextUtils.isEmpty(saveDir)) {
            StorageManager2.getInstance().setSaveDir(StorageManager2.FileCategory.SCREEN_SHOT, saveDir);
        }
        captureFileListener = listener;
    }

    @Override
    public void setCaptureFileListener(Recorder.FileCaptureListener listener) {
        Logger2.i(TAG, "#setCaptureFileListener");
        captureFileListener = listener;
    }

    /**
     * 供unity调用，设置是否打开debug模式
     */
    public void setUnityIsDebug(boolean unityIsDebug) {
        if (Logger2.enable()) {
            Logger2.d(TAG, "setUnityIsDebug:" + unityIsDebug);
        }
        if (unityListener != null) {
            unityListener.setUnityIsDebug(unityIsDebug);
        }
    }

    /**
     * Get bitmap from recorder video.
     */
    @Override
    public void capture() {
        // Without a Unity listener nothing happens; the timer begun here is ended in recordBitmap,
        // so it measures the round trip through Unity.
        if (unityListener != null) {
            TimeCost.begin("UnityRecorder#capture");
            unityListener.captureScreen();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // Resume only records a monitor event with code 0, while pause does nothing at all.
        MonitorUtils.onResumeEvent(0, null, trackId, getType());
    }

    @Override
    public void onFrame() {
    }

    @Override
    public void onFrame(int textureId, long pts) {
        // Frames arriving before init creates the core are dropped.
        if (null != glRecorderCore) {
            glRecorderCore.loop(textureId, pts);
        }
    }

    /**
     * Copies the adapter's audio-support flag into each encoder; since the list holds at most one,
     * this sets it on the current encoder if any.
     */
    private void updateAudioSupport() {
        boolean isSupportAudio = UnityRecorderAdapter.isSupportAudio();
        List<Encoder> encoderList = getEncoderList();
        if (encoderList.size() > 0) {
            for (Encoder encodeItem : encoderList) {
                encodeItem.setIsSupportAudio(isSupportAudio);
            }
        }

    }

    @Override
    public boolean start() {
        // Checked before any state change, so an unsupported device returns false with code 100
        // and the status stays STOPPED.
        if (!GRecorder.isSupportRecord()) {
            notifyError(100, "startRecord: not support record!");
            MonitorUtils.onUnityStartEvent(1, "less_6.0", null, trackId);
            return false;
        }
        updateAudioSupport();
        try {
            Logger2.d(TAG, "start() called, mRecorderStatus = " + this.status);
            // The core is null until init runs, giving error 2500.
            if (null == glRecorderCore) {
                notifyError(2500, "start mGlRecorderCore is null.");
                return false;
            }
            // Only STOPPED may start: STARTED gives code 3 and STOPPING gives code 8, each
            // reported to monitoring and the recorder listener.
            if (!status.isStopped()) {
                String log = "Start with error status:" + status;
                int errorCode = 0;
                if (status.isStarted()) {
                    errorCode = 3;
                    log += ", Already has start";
                } else if (status.isStopping()) {
                    errorCode = 8;
                    log += ", stopping, please wait for it !";
                } else {
                    errorCode = 999;//Unsupported error.
                }
                MonitorUtils.onUnityStartEvent(
                        errorCode,
                        "other",
                        log,
                        trackId);
                notifyError(errorCode, log);
                return false;
            }
            // Reads the field once so the null check and every later call use the same encoder
            // even if setEncoder or removeEncoder runs meanwhile.
            final Encoder encoder = this.encoder;
            if (encoder == null) {
                Throwable throwable = new IllegalStateException("Encoder must not be null!");
                Logger2.logTr(TAG, throwable);
                notifyError(2600, "Call Recorder#setEncoder first, Encoder must not be null!");
                return false;
            }
            // Set before anything is started; if a later step throws, the catch block puts it back
            // to STOPPED.
            status = RecorderStatus.STARTED;
            if (unityListener != null) {
                unityListener.start();
            }
            ++startCount;
            // One id per start, handed to the frame reporter, encoder, audio source and monitor
            // events so their records can be matched.
            trackId = UUID.randomUUID().toString();
            //初始化丢帧等参数
            FrameReporter.inst().start(trackId);
            if (Logger2.enable()) {
                Logger2.d(TAG, "Recorder create TrackId:" + trackId);
            }
            encoder.updateTrackId(trackId);
            VideoEncoderConfig videoConfig = encoder.getVideoConfig();
            // When the encoder has no video config, a default from
            // VideoEncoderConfig.createVideoConfig sizes the core instead.
            if (videoConfig == null) {
                videoConfig = VideoEncoderConfig.createVideoConfig(GRecorder.getAppContext(), 2);
            }
            if (null != audioRecorder) {
                audioRecorder.updateTrackId(trackId);
                audioRecorder.start();
            }
            glRecorderCore.setStartTime(System.nanoTime());
            glRecorderCore.config(videoConfig.getWidth(), videoConfig.getHeight(), videoConfig.getFrameRate(), videoConfig.getColorSpace());
            Logger2.w(TAG, TAG + ".start = width:" + videoConfig.getWidth() + ", height:" + videoConfig.getHeight());
            // An EncodeStateHolder encoder delays core recording until onVideoEncodeConfig
            // supplies its input surface; any other encoder gets the core started at once without
            // a surface.
            if (encoder instanceof EncodeStateHolder) {
                ((EncodeStateHolder) encoder).setOnEncodeStateListener(this);
            } else {
                glRecorderCore.startRecord();
            }
            // Started only now, so the encoder's config callback finds this recorder listening.
            encoder.start();
            MonitorUtils.onStartEvent(0, null, trackId, getType());
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logTr(TAG, e);
            status = RecorderStatus.STOPPED;
            MonitorUtils.onStartEvent(1, e.getMessage(), trackId, getType());
            MonitorUtils.onUnityStartEvent(
                    1,
                    "exception",
                    e.getMessage(),
                    trackId);
            if (unityListener != null) {
                unityListener.stop();
            }
            if (null != audioRecorder) {
                audioRecorder.stop();
            }
            if (null != glRecorderCore) {
                glRecorderCore.stopRecord();
            }
            notifyError(999, e.getMessage());
            return false;
        }
        // Reached only when no check returned early and nothing threw.
        MonitorUtils.onUnityStartEvent(0, "ok", null, trackId);
        return true;
    }

    @Override
    public void onVideoEncodeConfig() {
        final Encoder encoder = this.encoder;
        if (null != encoder) {
            // The core renders into the encoder's input surface; if the encoder was removed
            // meanwhile, recording is not started.
            glRecorderCore.startRecord(encoder.createInputSurface());
        }
    }

    /**
     * Stop record the video source surface .
     */
    @Override
    public void stop() {
        try {
            Logger2.d(TAG, "stop() called, mRecorderStatus = " + status);
            // Only a STARTED recorder is stopped; calls made while STOPPING or STOPPED do nothing.
            if (status.isStarted()) {
                // STOPPING makes a new start fail with code 8 until the encoder's end callback
                // sets STOPPED.
                status = RecorderStatus.STOPPING;
                try {
                    if (null != audioRecorder) {
                        audioRecorder.stop();
                    }
                    if (null != glRecorderCore) {
                        if (Logger2.enable()) {
                            Logger2.d(TAG, "#stop");
                        }

                        glRecorderCore.stopRecord();
                    }
                    MonitorUtils.onStopEvent(0, null, trackId, getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    MonitorUtils.onStopEvent(1, e.getMessage(), trackId, getType());
                    Logger2.logTr(TAG, e);
                    status = RecorderStatus.STOPPED;
                    Recorder.StopListener listener = stopRecorderListener;
                    if (listener != null) {
                        listener.onError(999, e.getMessage());
                    }
                }
                if (unityListener != null) {
                    unityListener.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MonitorUtils.onStopEvent(1, e.getMessage(), trackId, getType());
            Logger2.logTr(TAG, e);
            // A failure here also forces STOPPED and reports code 999 to the stop listener.
            status = RecorderStatus.STOPPED;
            Recorder.StopListener listener = stopRecorderListener;
            if (listener != null) {
                listener.onError(999, e.getMessage());
            }
        }

    }

    /**
     * 供unity调用压缩纹理的接口
     */
    public void recordTexture(int textureId, long timestampNs) {
        if (Logger2.enable()) {
            Logger2.d(TAG, "recordTexture: timestampNs=" + timestampNs);
        }
        // Unity's texture path runs through onFrame, so it is dropped in the same way when no core
        // exists.
        onFrame(textureId, timestampNs);
    }

    /**
     * 供unity调用压缩字节数组的接口
     */
    public void recordBitmap(int width, int height, byte[] bytes, int format) {
        if (Logger2.enable()) {
            Logger2.d(TAG, "UnityRecorder : recordBitmap method call");
        }
        // Null data or a format of zero or less is dropped without any callback, and the capture
        // timer begun in capture is left running.
        if (bytes != null && format > 0) {
            TimeCost.begin("UnityRecorder#rgb2Bitmap");
            Bitmap bitmap = BitmapUtils.rgb2Bitmap(bytes, width, height);
            // 翻转180度
            bitmap = BitmapUtils.rotateBitmap(bitmap, 180, true);
            TimeCost.end("UnityRecorder#rgb2Bitmap");
            // State 1 marks a failed conversion; the flag sent with it tells whether a recording
            // was running or stopping when the screenshot arrived.
            int state = bitmap == null ? 1 : 0;
            long duration = TimeCost.end("UnityRecorder#capture");
            MonitorUtils.reportCaptureDurationEvent(state, duration, status.isStarted() || status.isStopping(), getType());
            dispatchBitmap(bitmap);
        }
    }

    private void dispatchBitmap(final Bitmap bitmap) {
        // A null bitmap reaches only the recorder listener, as code -4 on the main thread; neither
        // the bitmap nor the file listener is called.
        if (bitmap == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recorderListener != null) {
                        recorderListener.onError(-4, "UnityRecorder: capture bitmap is null.");
                    }
                }
            });
            return;
        }

        // The bitmap callback is queued before the file is even written, so onBitmap runs before
        // onFile, and both refer to the same Bitmap object.
        postBitmap(bitmap);
        if (captureFileListener != null) {
            // The target file is allocated on the calling thread; only the write and the path
            // lookup run on the TaskExecutor thread.
            final File imageFile = StorageManager2.getInstance().newImageFile();
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        BitmapUtils.saveBitmapToFile(bitmap, imageFile);
                        dispatchFile(imageFile.getCanonicalPath());
                    } catch (Exception e) {
                        Logger2.e(TAG, "capture file error.");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void dispatchFile(final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so one cleared in the meantime
                // receives nothing.
                if (captureFileListener != null) {
                    captureFileListener.onFile(path);
                }
            }
        });
    }

    private void postBitmap(final Bitmap bitmap) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (captureBitmapListener != null) {
                    captureBitmapListener.onBitmap(bitmap);
                }
            }
        });
    }

    public void sendApplicationPauseStatus(boolean pause, long timestampNs) {
        // No null check on the core, so this needs init to have run.
        glRecorderCore.sendApplicationPauseStatus(pause, timestampNs);
    }

    /**
     * 录制错误时，主动停止录制
     */

    @Override
    public void onError() {
        stop();
    }

    /**
     * Unlike the posted callbacks, this calls the recorder listener synchronously on the caller's
     * thread.
     */
    private void notifyError(int code, String msg) {
        Logger2.e(TAG, "onError with code: " + code + ", msg:" + msg);
        if (recorderListener != null) {
            recorderListener.onError(code, msg);
        }
    }


    /**
     * Creates the GL recorder core for the Unity engine.
     */
    public void init() {
        final GameEngine gameEngine = new GameEngine();//新建对象
        gameEngine.setEngineType(3);
        // The recorder is passed twice so the core can call back into it, for example with
        // onDataAvailable and onVideoCollectStop.
        glRecorderCore = new GlRecorderCore(getType(), gameEngine, UnityRecorder.this, UnityRecorder.this);
    }

    @Override
    public void onDataAvailable(byte[] data, int offset, int len, long pts) {
        // Encoded video from the core goes straight to the encoder.
        pushEncodedData(data, offset, len, pts);
    }

    protected void pushEncodedData(byte[] data, int offset, int len, long pts) {
        Encoder encoder = this.encoder;
        // With no encoder the data is dropped and a one-off frame report with code 12100 is made,
        // using pts divided by 1000; for example, pts 5000000 is reported as 5000.
        if (null == encoder) {
            Logger2.e(TAG, "encode list empty.");
            FrameReporter.inst().reportOnce(
                    pts / 1000L,
                    0,
                    12100,
                    null);
            return;
        }
        encoder.pushVideoData(data, offset, len, pts);
    }

    @Override
    public void setStopRecorderListener(final StopListener listener) {
        // Wraps the caller's listener so each stop outcome first records a Unity stop event with
        // the current trackId (1 on success, 0 on error), even when the caller passed null.
        stopRecorderListener = new StopListener() {
            @Override
            public void onSuccess(String path) {
                MonitorUtils.onUnityStopEvent(1,
                        "onSuccess",
                        null,
                        trackId);
                if (null != listener) {
                    listener.onSuccess(path);
                }
            }

            @Override
            public void onError(int code, String msg) {
                MonitorUtils.onUnityStopEvent(0,
                        "onError",
                        null,
                        trackId);
                if (null != listener) {
                    listener.onError(code, msg);
                }
            }
        };
    }


    @Override
    public void onVideoCollectStop() {
        // The core signals that frame collection ended, which starts finalizing the encoder.
        endEncoder();
    }


    protected void endEncoder() {
        if (encoder != null) {
            // end reports asynchronously; on error the status is set to STOPPED before the stop
            // listener hears of it.
            encoder.end(new Encoder.EncoderListener() {
                @Override
                public void onSuccess(String dstPath) {
                    onEncoderEnd(dstPath);
                }

                @Override
                public void onError(int code, String ex) {
                    status = RecorderStatus.STOPPED;
                    if (null != stopRecorderListener) {
                        stopRecorderListener.onError(code, ex);
                    }
                }
            });
        }
    }

    private void onEncoderEnd(String dstPath) {
        // If the encoder says it has not finished, this success is ignored and the status stays
        // STOPPING.
        if (encoder != null && !encoder.isEnd()) {
            return;
        }

        if (null != stopRecorderListener) {
            stopRecorderListener.onSuccess(dstPath);
        }
        // STOPPED is set only after onSuccess returns, so a start called from inside onSuccess
        // still sees STOPPING and fails with code 8.
        status = RecorderStatus.STOPPED;
    }

    public void setRecorderListener(final RecorderListener listener) {
        Logger2.i(TAG, "#setRecorderListener");
        this.recorderListener = listener;
        // Dereferences the core, so init must come first. Each core event is re-posted to the main
        // thread and goes to the listener passed in, not to the field, so release clearing
        // recorderListener does not silence these callbacks.
        this.glRecorderCore.setCoreListener(new RecorderListener() {
            @Override
            public void onStart() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                });
            }

            @Override
            public void onResume() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResume();
                        }
                    }
                });
            }

            @Override
            public void onStop() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onStop();
                        }
                    }
                });
            }

            @Override
            public void onError(final int code, final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(code, msg);
                        }
                        // A core error also stops recording after the listener is told, which only
                        // has an effect while STARTED.
                        stop();
                    }
                });
            }
        });
    }

    /**
     * Release the gl resource, and clear the related listener.
     */
    @Override
    public void release() {
        // The audio source reference is dropped, the core is stopped and then released, and the
        // status field is left unchanged.
        audioRecorder = null;
        if (null != glRecorderCore) {
            Logger2.d(TAG, "#release");
            glRecorderCore.stopRecord();
            glRecorderCore.release();
        }

        recorderListener = null;
    }

    @Override
    public Recorder withAudio(AudioSource audioRecorder) {
        Logger2.i(TAG, "#withAudio");
        this.audioRecorder = audioRecorder;
        return this;
    }

    public Encoder getEncoder() {
        return encoder;
    }

    public Recorder setEncoder(Encoder encoder) {
        Logger2.i(TAG, "#addEncoder");
        this.encoder = encoder;
        return this;
    }

    @Override
    public Recorder removeEncoder(Encoder encoder) {
        // Only the exact instance held is removed; any other encoder leaves the field as it is.
        if (encoder == this.encoder) {
            this.encoder = null;
        }

        return this;
    }

    @Override
    public List<Encoder> getEncoderList() {
        // A new list is built on each call, so changing it does not change the recorder's encoder.
        List<Encoder> list = new ArrayList<>();
        Encoder encodesItem = this.encoder;
        if (null != encodesItem) {
            list.add(encodesItem);
        }

        return list;
    }

    public void updateVideoConfig(VideoEncoderConfig config) {
        Encoder encoder = this.encoder;
        // With no encoder set, config updates are discarded.
        if (null != encoder) {
            encoder.updateVideoConfig(config);
        }
    }


    public void updateAudioConfig(AudioEncoderConfig config) {
        Encoder encoder = this.encoder;
        if (null != encoder) {
            encoder.updateAudioConfig(config);
        }
    }

    @Override
    public String getType() {
        // This tag labels every monitor event and is passed to the core in init.
        return "unity";
    }

    public void setUnityRecoderStopListener(StopListener listener) {

    }

    /**
     * Callbacks into the Unity side: start and stop follow the recorder's lifecycle, and
     * captureScreen is answered by Unity calling recordBitmap.
     */
    public interface UnityListener {

        void setUnityIsDebug(boolean unityIsDebug);

        //去设置是否走pcm编码
        void setUnityConvertPCM(boolean convertPcm);

        void start();

        void stop();

        void captureScreen();
    }
}
