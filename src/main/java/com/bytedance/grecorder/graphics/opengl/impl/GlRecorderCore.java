/*
 * Drives a GlReader from a per-frame render loop through a small state machine. startRecord and
 * stopRecord only write a status field, and the next loop call acts on it. loop first drops frames
 * that arrive faster than the configured rate. processFrame then starts, feeds, resumes or stops
 * the reader and reports each transition to the RecorderListener. config sets the frame interval,
 * so throttling only takes effect after it has run.
 */
package com.bytedance.grecorder.graphics.opengl.impl;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.view.Surface;

import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.api.RecorderListener;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.graphics.common.CommonGraphics;
import com.bytedance.grecorder.graphics.opengl.reader.GlReader;

public class GlRecorderCore {

    private static final String TAG = "GlRecorderCore";
    /**
     * Ordered so that processFrame's single "greater than STOPPED" test separates the active
     * states STARTED, RECORDING and PAUSED from STOPPED and negative values.
     */
    private static final int STATUS_STOPPED = 0;
    private static final int STATUS_STARTED = STATUS_STOPPED + 1;
    private static final int STATUS_RECORDING = STATUS_STARTED + 1;
    private static final int STATUS_PAUSED = STATUS_RECORDING + 1;
    private static final int STATUS_RESERVED = STATUS_PAUSED + 1;
    private static final int STATUS_UNKNOWN = -1;
    private String outputPath;
    private GlReader captureReader;
    private long lastFrameTime = 0;
    /**
     * Written by startRecord and stopRecord and read in loop; volatile makes each write visible to
     * the next loop call.
     */
    private volatile int recordingStatus;
    private RecorderListener coreListener;
    /**
     * Minimum gap in nanoseconds between two processed frames; it stays 0 until config runs.
     */
    private long frameIntervalNs;

    public GlRecorderCore(String outputPath, GameEngine gameEngine, CommonGraphics.DataListener dataListener, GlReader.ReaderListener readerListener) {
        this.outputPath = outputPath;
        this.captureReader = new GlReader(gameEngine, this.outputPath, dataListener, readerListener);
    }

    public void config(int screenWidth, int screenHeight, int targetFps, int colorSpace) {
        this.captureReader.config(screenWidth, screenHeight, targetFps, colorSpace);
        // Uses long division. For example, targetFps 30 with a correction of 0 gives 33,333,333
        // ns, while a sum of 0 throws ArithmeticException.
        frameIntervalNs = 1000000000L / (targetFps + GRecorder.frameRateCorrectionValue);
    }

    public void setCoreListener(RecorderListener listener) {
        this.coreListener = listener;
    }

    public void loop(int textureId, long timeStamp) {
        if (Logger2.enable()) {
            Logger2.d(TAG, "Frame loop interval(ns):" + (timeStamp - lastFrameTime));
        }
        // A frame is dropped when it comes less than frameIntervalNs after the last accepted one.
        // lastFrameTime 0 means none has been accepted yet, so the first frame after startRecord
        // or stopRecord always passes. With a 33,333,333 ns interval and frames 16,666,666 ns
        // apart, every second frame is kept.
        if (lastFrameTime > 0 && timeStamp - lastFrameTime < frameIntervalNs) {
            if (Logger2.enable()) {
                Logger2.d(TAG, "Frame interval loop drop frame:" + (timeStamp - lastFrameTime) + "<" + frameIntervalNs);
            }
            return;
        }
        // Only accepted frames move this mark, so the gap is measured from the last kept frame,
        // not the last one offered.
        lastFrameTime = timeStamp;
        processFrame(textureId, timeStamp);
    }

    private void processFrame(int textureId, long timeStamp) {
        if (recordingStatus > STATUS_STOPPED) {
            switch (recordingStatus) {
                // The first frame after startRecord only starts the reader and is not itself
                // handed to it.
                case STATUS_STARTED:
                    if (Logger2.enable()) {
                        Logger2.d(TAG, "START recording");
                    }
                    captureReader.startRecording();
                    recordingStatus = STATUS_RECORDING;
                    RecorderListener l = coreListener;
                    if (l != null) {
                        l.onStart();
                    }
                    break;
                case STATUS_RECORDING:
                    if (Logger2.enable()) {
                        Logger2.d(TAG, "onFrame recording:" + textureId);
                    }
                    // The texture id is refreshed on every frame, since each loop call may pass a
                    // different one.
                    captureReader.setTextureId(textureId);
                    captureReader.onFrame(timeStamp);
                    break;
                case STATUS_PAUSED:
                    if (Logger2.enable()) {
                        Logger2.d(TAG, "RESUME recording");
                    }
                    // Resuming shares the EGL context current on the calling thread with the
                    // reader; this frame is not recorded.
                    EGLContext egl = EGL14.eglGetCurrentContext();
                    captureReader.updateSharedContext(egl);
                    recordingStatus = STATUS_RECORDING;
                    RecorderListener l2 = coreListener;
                    if (l2 != null) {
                        l2.onResume();
                    }
                    break;
                // Error code -2 marks an unknown status on the active side and -3 on the stopped
                // side.
                default:
                    Logger2.e(TAG, "error to start,unknown status " + recordingStatus);
                    String msg = "GLRecorder: unknown status " + recordingStatus;
                    RecorderListener l3 = coreListener;
                    if (l3 != null) {
                        l3.onError(-2, msg);
                    }
                    break;
            }
        } else {
            if (Logger2.enable()) {
                Logger2.d(TAG, "switch (mRecordingStatus):" + recordingStatus);
            }
            // In this branch the status is at most STOPPED: STOPPED does nothing and any negative
            // value is reported as error -3.
            switch (recordingStatus) {
                default:
                    Logger2.e(TAG, "error to stop,unknown status " + recordingStatus);
                    String msg = "GLRecorder: unknown status " + recordingStatus;
                    RecorderListener l2 = coreListener;
                    if (l2 != null) {
                        l2.onError(-3, msg);
                    }
                    break;
                case STATUS_STOPPED:
                    break;
                case STATUS_STARTED:
                case STATUS_PAUSED:
                    if (Logger2.enable()) {
                        Logger2.d(TAG, "STOP recording");
                    }
                    captureReader.stopRecording();
                    recordingStatus = STATUS_STOPPED;
                    RecorderListener l = coreListener;
                    if (l != null) {
                        l.onStop();
                    }
            }
        }
    }

    public void startRecord() {
        startRecord(null);
    }

    public void startRecord(Surface surface) {
        if (Logger2.enable()) {
            Logger2.d(TAG, "startRecord");
        }
        // Stops any earlier recording and resets throttling. The status is written last, so a loop
        // that sees STARTED also sees the new surface, which is null in the no-argument overload.
        captureReader.stopRecording();
        captureReader.setSurface(surface);
        lastFrameTime = 0;
        recordingStatus = STATUS_STARTED;
    }

    public void stopRecord() {
        int oldStatus = recordingStatus;
        // The status is set before the reader stops, so the next loop call no longer feeds frames.
        recordingStatus = STATUS_STOPPED;
        captureReader.stopRecording();
        // 尚未进入录制状态时停止，通知采集结束
        if (oldStatus <= STATUS_STARTED) {
            captureReader.OnCollectStop();
        }
        lastFrameTime = 0;
        RecorderListener l = coreListener;
        if (l != null) {
            l.onStop();
        }
    }

    public void release() {
        // Only drops the listener; the reader and status are untouched, so later transitions still
        // happen but go unreported.
        coreListener = null;
    }

    public void setStartTime(long mStartTime) {
        this.captureReader.setStartTime(mStartTime);
    }

    /**
     * Forwards the pause state to the reader without changing recordingStatus.
     */
    public void sendApplicationPauseStatus(boolean isPause, long timeStamp) {
        this.captureReader.setApplicationPauseStatus(isPause, timeStamp);
    }
}
