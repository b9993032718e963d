/*
 * Base Handler that serializes GL work onto one looper thread. Init-EGL, frame and release
 * messages run in queue order, so eglCore is created, used by processFrame and torn down on the
 * same thread. Release first clears everything pending and ends by quitting the looper, so after
 * release the thread takes no more messages.
 */
package com.bytedance.ttgame.record.video.gl;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.gamerecord.ulien.utils.EventTracker;
import com.bytedance.ttgame.record.video.grafika.EglCore;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

abstract class GlHandler extends Handler {

    private final static String TAG = "GlHandler";

    protected final static int MSG_INIT_EGL = 0;
    protected final static int MSG_FRAME = 1;
    protected final static int MSG_RELEASE = 2;

    protected EglCore eglCore;

    public GlHandler(final Looper looper) {
        super(looper);
    }

    public void sendInitGl(final EGLContext sharedContext) {
        sendMessage(obtainMessage(MSG_INIT_EGL, sharedContext));
    }

    public void notifyGlRelease() {
        VideoLogger.debug(TAG, "notifyGlRelease.");
        // Clearing first removes queued frames and pending subclass messages, so they are not
        // processed before teardown.
        removeCallbacksAndMessages(null);
        sendMessage(obtainMessage(MSG_RELEASE));
    }

    public void queueFrame(FrameListener frame) {
        if (frame != null) {
            sendMessage(obtainMessage(MSG_FRAME, frame));
        }
    }

    public boolean isEglReleased() {
        // Also true before the init message is handled and when EglCore creation failed.
        return eglCore == null;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_INIT_EGL:
                initEgl((EGLContext) msg.obj);
                break;
            case MSG_FRAME:
                processFrame((FrameListener) msg.obj);
                break;
            case MSG_RELEASE:
                releaseEgl();
                break;
        }
    }

    protected void initEgl(final EGLContext sharedContext) {
        try {
            eglCore = new EglCore(sharedContext, 2);
            EventTracker.begin("glInit").put("result", 0)
                    .put("thread_name", Thread.currentThread().getName())
                    .send();
        } catch (Exception e) {
            EventTracker.begin("glInit").put("result", -1)
                    .put("thread_name", Thread.currentThread().getName())
                    .put("message", e.getMessage()).send();
            VideoLogger.verboseWithThrowable(TAG, e.getMessage(), e);
        }
    }

    /**
     * Responsible for closing opengl related resources
     * Need to be executed on opengl thread
     */
    protected void releaseEgl() {
        EventTracker.begin("releaseGlHandler")
                .put("thread_name", Thread.currentThread().getName())
                .put("egl_core", eglCore != null).send();
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        // quitSafely lets messages already due finish, then ends this thread's message loop.
        Looper.myLooper().quitSafely();
    }

    // Draws a moving magenta square to make frame flow visible
    protected void drawTimestampMarker(long frameCount, int width) {
        // Example: width 720 at frame 200 gives x = 800 % 670 = 130. The square is 100 pixels
        // wide, so at the largest x it reaches up to 49 pixels past the right edge.
        final int xPos = (int) ((frameCount * 4) % (width - 50));
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(xPos, 0, 100, 100);
        GLES20.glClearColor(1.0f, 0.0f, 1.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Leaves the clear colour black for later clears.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    protected abstract void processFrame(FrameListener frame);

}
