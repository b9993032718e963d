/*
 * Splits recording across two threads. The game's GL thread calls startRecording, onFrame and
 * stopRecording, which only compute timestamps under the object's lock and post messages. A
 * HandlerThread owns the EGL core, target surface, drawer and pixel buffer, and does every draw in
 * message order. Configuration fields are volatile so the reader thread sees values set elsewhere,
 * while pause bookkeeping is guarded by the lock. config and setSurface must come before
 * startRecording, and setStartTime before the first frame.
 */
package com.bytedance.grecorder.graphics.opengl.reader;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.bytedance.grecorder.adapter.unity.ColorSpace;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.utils.CpuOptimizer;
import com.bytedance.grecorder.graphics.common.CommonGraphics;
import com.bytedance.grecorder.graphics.opengl.gles.EglCore;
import com.bytedance.grecorder.graphics.opengl.gles.FrameDrawer;
import com.bytedance.grecorder.graphics.opengl.gles.TextureProgram;
import com.bytedance.grecorder.graphics.opengl.gles.WindowSurface;
import com.bytedance.grecorder.graphics.opengl.impl.GameEngine;
import com.bytedance.ttgame.record.video.grafika.EglSurfaceBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the game's texture each recorded frame on its own GL thread, whose context shares the
 * game's objects. With a surface (the encoder's input) the frame is drawn into it; without one it
 * is drawn offscreen and read back as RGBA bytes. Either way the data listener gets the frame's
 * time, in microseconds from the start time less any time the application spent paused.
 */
public class GlReader {
    private static final String TAG = "GlReader";

    /**
     * Message kinds for the reader thread. MSG_START and MSG_UPDATE_CONTEXT carry an EGLContext in
     * obj; MSG_FRAME carries the texture in arg1 and the nanosecond time as a boxed Long in obj.
     */
    private static final int MSG_START = 0;
    private static final int MSG_FRAME = 1;
    private static final int MSG_UPDATE_CONTEXT = 2;
    private static final int MSG_STOP = 3;

    public interface ReaderListener {
        /**
         * The frames can no longer be read; the recording should stop.
         */
        void onError();

        /**
         * No more frames will come: the encoder may finish.
         */
        void onVideoCollectStop();
    }

    private final GameEngine gameEngine;
    private final String type;
    private final CommonGraphics.DataListener dataListener;
    private final ReaderListener readerListener;

    /**
     * Written from the caller's threads and read on the reader thread at start and on every frame,
     * hence volatile.
     */
    private volatile int width;
    private volatile int height;
    private volatile int colorSpace;
    private volatile int textureId;
    private volatile Surface surface;

    private volatile long startTimeNs;
    /**
     * Guarded by the object's lock. pauseStartNs is -1 when not paused, and otherwise holds the
     * time the current pause began.
     */
    private long pausedNs;
    private long pauseStartNs = -1;

    /**
     * Non-null only between startRecording and stopRecording; onFrame and updateSharedContext test
     * it to tell whether a recording is running.
     */
    private ReaderHandler handler;

    // Owned by the reader thread.
    private EglCore eglCore;
    private EglSurfaceBase target;
    private FrameDrawer frameDrawer;
    private ByteBuffer pixels;
    /**
     * Set by the first failure after a start so that onError is reported once; cleared by the next
     * handleStart.
     */
    private boolean failed;
    /**
     * Identity, so texture coordinates pass through unchanged; the rotation lives in FrameDrawer's
     * MVP matrix.
     */
    private final float[] texMatrix = new float[16];

    public GlReader(GameEngine gameEngine, String type, CommonGraphics.DataListener dataListener, ReaderListener readerListener) {
        this.gameEngine = gameEngine;
        this.type = type;
        this.dataListener = dataListener;
        this.readerListener = readerListener;
        Matrix.setIdentityM(texMatrix, 0);
    }

    /**
     * Size of the frames written, target fps, and the game's ColorSpace. Applies from the next
     * start.
     */
    public void config(int width, int height, int fps, int colorSpace) {
        this.width = width;
        this.height = height;
        this.colorSpace = colorSpace;
        Logger2.i(TAG, type + " config " + width + "x" + height + "@" + fps + ", color space " + colorSpace);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Also clears the pause bookkeeping, so a pause left over from an earlier recording cannot
     * shift the new recording's times.
     */
    public synchronized void setStartTime(long startTimeNs) {
        this.startTimeNs = startTimeNs;
        pausedNs = 0;
        pauseStartNs = -1;
    }

    /**
     * Frames are dropped while the application is paused, and the pause is taken out of the
     * times that follow.
     */
    public synchronized void setApplicationPauseStatus(boolean pause, long timestampNs) {
        // A second pause while paused keeps the first start, and a resume without a pause is
        // ignored; max guards against a resume stamped before its pause. Example: start at 5 s,
        // pause at 10 s, resume at 13 s; a frame at 20 s gets 20 - 5 - 3 = 12 s.
        if (pause && pauseStartNs < 0) {
            pauseStartNs = timestampNs;
        } else if (!pause && pauseStartNs >= 0) {
            pausedNs += Math.max(0, timestampNs - pauseStartNs);
            pauseStartNs = -1;
        }
    }

    /**
     * Must run on the game's GL thread: the context current there is the one shared.
     */
    public synchronized void startRecording() {
        // A second call while recording keeps the existing thread and context.
        if (handler != null) {
            return;
        }
        // Captured here, on the calling thread, because the reader thread has no context yet.
        // MSG_START is the first message queued, so GL is set up before any frame is handled.
        EGLContext sharedContext = EGL14.eglGetCurrentContext();
        HandlerThread thread = new HandlerThread("GRecorder_GlReader");
        thread.start();
        handler = new ReaderHandler(thread.getLooper(), this);
        handler.obtainMessage(MSG_START, sharedContext).sendToTarget();
    }

    /**
     * On the game's GL thread, after the texture was drawn.
     */
    public void onFrame(long timestampNs) {
        long ptsNs;
        Handler h;
        synchronized (this) {
            h = handler;
            // Frames before startRecording, after stopRecording or during a pause are dropped
            // without touching GL.
            if (h == null || pauseStartNs >= 0) {
                return;
            }
            // Example: start at 1,000,000,000 ns with nothing paused; a frame at 1,033,000,000 ns
            // gives 33,000,000 ns, which becomes 33,000 µs on the reader thread.
            ptsNs = timestampNs - startTimeNs - pausedNs;
        }
        // A frame stamped before the start time would get a negative time, so it is dropped.
        if (ptsNs < 0) {
            return;
        }
        // Hands the game's drawing of the texture to the GPU before the reader thread samples it.
        GLES20.glFlush();
        // The texture id is read now and travels with the message, so a later setTextureId leaves
        // frames already queued untouched.
        h.obtainMessage(MSG_FRAME, textureId, 0, ptsNs).sendToTarget();
    }

    /**
     * Messages are handled in order, so frames queued earlier still draw on the old context before
     * the rebuild.
     */
    public synchronized void updateSharedContext(EGLContext sharedContext) {
        if (handler != null) {
            handler.obtainMessage(MSG_UPDATE_CONTEXT, sharedContext).sendToTarget();
        }
    }

    /**
     * Frames sent before this are still read; then the GL objects are released and the listener
     * hears onVideoCollectStop. Does nothing when not recording.
     */
    public synchronized void stopRecording() {
        if (handler == null) {
            return;
        }
        // MSG_STOP queues behind frames already sent, and clearing handler makes later onFrame
        // calls return at once. A frame posted by an onFrame that read the handler just before
        // this still arrives after the stop; it finds frameDrawer null and is skipped.
        handler.sendEmptyMessage(MSG_STOP);
        handler = null;
    }

    /**
     * Tells the listener that no frames will come, for a recording stopped before it read any.
     */
    public void OnCollectStop() {
        // Runs on the caller's thread, unlike the onVideoCollectStop that handleStop sends from
        // the reader thread.
        if (readerListener != null) {
            readerListener.onVideoCollectStop();
        }
    }

    private void handleStart(EGLContext sharedContext) {
        CpuOptimizer.checkEnableCPUReduce();
        failed = false;
        try {
            eglCore = new EglCore(sharedContext, EglCore.FLAG_RECORDABLE);
            // Read once into a local, so the surface that is tested is the surface that is used.
            Surface s = surface;
            if (s != null) {
                // releaseSurface is false, so the Surface stays the caller's to release.
                target = new WindowSurface(eglCore, s, false);
            } else {
                target = new com.bytedance.ttgame.record.video.grafika.WindowSurface(eglCore, width, height);
                // Four bytes per RGBA pixel: 1280 x 720 needs 3,686,400 bytes. The buffer is
                // allocated once per start and reused for every frame.
                pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            }
            // Must come before the TextureProgram, whose constructor needs a current context.
            target.makeCurrent();
            // ColorSpace.LINEAR selects the gamma-encoding shader; any other value draws colors as
            // sampled.
            frameDrawer = new FrameDrawer(new TextureProgram(colorSpace == ColorSpace.LINEAR),
                    gameEngine.getRotation());
        } catch (Exception e) {
            Logger2.logTr(TAG, e);
            fail();
        }
    }

    private void handleFrame(int texture, long ptsNs) {
        // Null before a successful start, after a failure and after stop, so such frames are
        // skipped.
        if (frameDrawer == null) {
            return;
        }
        try {
            // Uses the configured size, read again on every frame.
            GLES20.glViewport(0, 0, width, height);
            frameDrawer.drawFrame(texture, texMatrix);
            // Integer division truncates: 33,333,333 ns becomes 33,333 µs.
            long ptsUs = ptsNs / 1000;
            byte[] data = null;
            if (target instanceof WindowSurface) {
                // The window path hands the frame to the Surface's consumer with its time in
                // nanoseconds; data stays null because nothing is read back.
                target.setPresentationTime(ptsNs);
                ((WindowSurface) target).swapBuffers();
            } else {
                // clear puts the position back at 0, where glReadPixels writes and from where get
                // then reads.
                pixels.clear();
                // Rows arrive bottom row first, as GL reads them.
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                // A fresh array for each frame, so the listener may keep it while the next frame
                // refills the shared buffer.
                data = new byte[width * height * 4];
                pixels.get(data);
            }
            if (dataListener != null) {
                dataListener.onDataAvailable(data, width, height, ptsUs);
            }
        } catch (Exception e) {
            Logger2.logTr(TAG, e);
            fail();
        }
    }

    private void handleUpdateContext(EGLContext sharedContext) {
        // Tears everything down and rebuilds it. handleStart also resets failed, so a failure on
        // the new context is reported again.
        releaseGl();
        handleStart(sharedContext);
    }

    private void handleStop() {
        // GL objects are freed before the looper quits, while this thread still holds the context.
        releaseGl();
        // quitSafely still handles messages already due, such as a late frame, before the thread
        // ends.
        Looper.myLooper().quitSafely();
        if (readerListener != null) {
            readerListener.onVideoCollectStop();
        }
    }

    private void fail() {
        // Runs on every failure so that a partial start leaves nothing allocated, while the
        // listener hears onError only once per start.
        releaseGl();
        if (!failed) {
            failed = true;
            if (readerListener != null) {
                readerListener.onError();
            }
        }
    }

    private void releaseGl() {
        // Releases the drawer first while its context is still current, then the surface, then the
        // core both depend on. Each field is nulled, so repeated calls do nothing.
        if (frameDrawer != null) {
            frameDrawer.release(true);
            frameDrawer = null;
        }
        if (target != null) {
            target.release();
            target = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        pixels = null;
    }

    /**
     * Static, so the handler reaches the reader only through its field, and it dispatches each
     * message to the matching handle method on the looper's thread.
     */
    private static final class ReaderHandler extends Handler {
        private final GlReader reader;

        ReaderHandler(Looper looper, GlReader reader) {
            super(looper);
            this.reader = reader;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    reader.handleStart((EGLContext) msg.obj);
                    break;
                case MSG_FRAME:
                    reader.handleFrame(msg.arg1, (Long) msg.obj);
                    break;
                case MSG_UPDATE_CONTEXT:
                    reader.handleUpdateContext((EGLContext) msg.obj);
                    break;
                case MSG_STOP:
                    reader.handleStop();
                    break;
                default:
                    break;
            }
        }
    }
}
