/*
 * Feeds game texture frames into a video encoder on a dedicated GL thread. onFrame wraps each
 * texture in a pooled TextureFrame and queues it on RecordHandler, which is made on the first
 * frame after the looper is ready. The handler's queue then runs EGL setup, encoder setup and
 * frames in that order. Each frame is drawn into the encoder's input surface, stamped with the
 * encoder's recorded time. When active, a delayed suspend message mutes encoder audio if no frame
 * arrives in time, and the next frame unmutes it.
 */
package com.bytedance.ttgame.record.video.gl;

import android.opengl.EGLContext;
import android.os.Looper;
import android.os.Message;

import com.bytedance.gamerecord.ulien.utils.UlienReporter;
import com.bytedance.gamerecord.ulien.utils.EventTracker;
import com.bytedance.ttgame.record.video.BaseUlienRecord;
import com.bytedance.ttgame.record.video.RecordConfig2;
import com.bytedance.ttgame.record.video.Ulien;
import com.bytedance.ttgame.record.video.UlienError;
import com.bytedance.ttgame.record.video.UlienEvent;
import com.bytedance.ttgame.record.video.codec.AvEncoder;
import com.bytedance.ttgame.record.video.codec.Resolution;
import com.bytedance.ttgame.record.video.grafika.EglSurfaceBase;
import com.bytedance.ttgame.record.video.grafika.EglWindowSurface;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.lang.ref.WeakReference;

class GLRecordRenderer extends BaseGlRenderer {

    private final static String TAG = "GLRecordRenderer";

    private RecordConfig2 config;

    public GLRecordRenderer(final RecordConfig2 recordParams) {
        super("Ulien_GL_Recorder_Thread");
        config = recordParams;
    }

    @Override
    public void onFrame(final int tex, final int width, final int height) {
        EGLContext eglContext = shareContext;
        // Without a share context no handler is made and the frame is dropped before any
        // TextureFrame is obtained.
        if (eglContext == null) {
            VideoLogger.error(TAG, "eglShareContext is null");
            return;
        }
        if (ensureRecordHandler(eglContext)) {
            glHandler.queueFrame(TextureFrame.obtain(tex, width, height));
        }
    }

    private boolean ensureRecordHandler(final EGLContext sharedContext) {
        // Before the looper is ready this returns false and the frame is dropped. Init-EGL is sent
        // before the encoder request, so the queue runs them in that order and createEncoder finds
        // eglCore already set.
        if (renderThread.isLooperReady() && glHandler == null) {
            glHandler = new RecordHandler(this, renderThread.getLooper());
            ((RecordHandler) glHandler).setActive(RecordConfig2.CaptureDefaults.debugMode);
            glHandler.sendInitGl(sharedContext);
            ((RecordHandler) glHandler).requestEncoder(viewWidth, viewHeight, config.getFilePath());
        }
        return glHandler != null;
    }

    RecordConfig2 getConfig() {
        return config;
    }

    static class RecordHandler extends GlHandler {

        private AvEncoder encoder;
        private EglSurfaceBase eglSurface;

        /**
         * Held weakly so queued work does not keep the renderer alive; createEncoder returns early
         * once it has been collected.
         */
        private final WeakReference<GLRecordRenderer> rendererRef;
        private CaptureControl captureControl;

        private static final int MSG_INIT_ENCODER = 10001;
        private static final int MSG_SUSPEND = 10002;
        /**
         * Lower bound on the suspend delay: a configured timeout of 50 ms still waits 200 ms.
         */
        private static final long MIN_DELAY_MS = 200;

        /**
         * When false, scheduleSuspend, suspendEncoding and resumeEncoding all return at once;
         * ensureRecordHandler sets it from the debug mode flag.
         */
        private boolean active;
        private long frameIndex = 0;
        private boolean firstFrameCaptured = false;

        public RecordHandler(final GLRecordRenderer gl, final Looper looper) {
            super(looper);
            rendererRef = new WeakReference<>(gl);

            // The encoder object comes from the game record instance; createEncoder later
            // configures it for the requested size.
            encoder = ((BaseUlienRecord) Ulien.game()).getEncoder();
        }

        public void setActive(final boolean active) {
            this.active = active;
        }

        public void requestEncoder(final int width, final int height, final String path) {
            sendMessage(obtainMessage(MSG_INIT_ENCODER, width, height, path));
        }

        @Override
        public void notifyGlRelease() {
            EventTracker.begin("notifyGlRelease").send();
            super.notifyGlRelease();
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_INIT_ENCODER:
                    createEncoder(msg.arg1, msg.arg2, (String) msg.obj);
                    break;
                case MSG_SUSPEND:
                    suspendEncoding();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Returns silently if the renderer was collected or EGL is not initialized. An exception
         * is reported as ERROR_VIDEO_ENCODE and leaves captureControl null, so processFrame then
         * skips drawing.
         */
        private void createEncoder(final int width, final int height, final String path) {
            GLRecordRenderer gl = this.rendererRef != null ? this.rendererRef.get() : null;
            if (gl == null) {
                return;
            }
            Resolution resolution = gl.getConfig().getEncodeQuality();
            if (eglCore != null) {
                try {
                    encoder.createEncoder(resolution, width, height);
                    eglSurface = new EglWindowSurface(eglCore, encoder.getSurface(), true);
                    // Made current before createRenderConfig, so the program is built while the
                    // encoder surface is the current draw target on this thread.
                    eglSurface.makeCurrent();
                    captureControl = gl.createRenderConfig();

                    // A program that is not ready is reported but kept, so later frames still go
                    // through it.
                    if (!captureControl.isReady()) {
                        UlienError error = UlienError.fromCode(102);
                        UlienReporter.instance().report(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UlienReporter.instance().report(UlienError.fromCode(UlienError.ERROR_VIDEO_ENCODE));
                }
            }
        }

        @Override
        protected void initEgl(final EGLContext sharedContext) {
            super.initEgl(sharedContext);
        }

        @Override
        protected void processFrame(final FrameListener frame) {
            // Frames queued after teardown, or after EglCore creation failed, are ignored.
            if (isEglReleased()) {
                return;
            }

            // Every frame, drawn or not, cancels the pending suspend and unmutes audio if a
            // suspend had muted it.
            resumeEncoding();

            if (frame instanceof TextureFrame) {
                // Reported once per handler; a new handler made after release reports again.
                if (!firstFrameCaptured) {
                    firstFrameCaptured = true;
                    VideoLogger.debug(TAG, "Capture first frame on encoding thread");
                    UlienReporter.instance().report(UlienEvent.fromCode(5));
                }
                if (encoder != null && captureControl != null) {
                    captureControl.setCallback(frame);
                    if (VideoLogger.isVerboseEnabled()) {
                        // The debug marker moves 4 pixels per frame across the encoder surface.
                        drawTimestampMarker(frameIndex++, eglSurface.getWidth());
                    }
                    // The timestamp comes from the encoder's recorded time, not the system clock,
                    // so frames follow the encoder's own timeline.
                    eglSurface.setPresentationTime(encoder.getRecordedTime());
                    eglSurface.swapBuffers2();
                    try {
                        // Unpausing after each swap undoes the pause set in releaseEgl. A failure
                        // is reported and tracked, and the frame is still recycled below.
                        encoder.setPaused(false);
                    } catch (Exception e) {
                        UlienError error = UlienError.fromCode(304);
                        UlienReporter.instance().report(error);
                        EventTracker.begin("encodingError")
                                .put("message", e.getMessage()).send();
                        VideoLogger.verboseWithThrowable(TAG, e.getMessage(), e);
                    }
                }
                TextureFrame.recycle((TextureFrame) frame);
            }

            // Called after each handled frame, so the suspend timer restarts whenever a frame
            // arrives.
            scheduleSuspend(RecordConfig2.CaptureDefaults.defaultTimeoutMs);
        }

        // Suspends encoding if no frame arrives within the delay
        private void scheduleSuspend(final long delayMillis) {
            if (!active) {
                return;
            }

            // Only schedules while audio is unmuted, so once suspended no further suspend is
            // queued until a frame resumes encoding.
            if (encoder != null && !encoder.isAudioMuted()) {
                sendEmptyMessageDelayed(MSG_SUSPEND, Math.max(delayMillis, MIN_DELAY_MS));
            }
        }

        private void suspendEncoding() {
            if (!active) {
                return;
            }

            if (encoder != null) {
                EventTracker.begin("suspendEncoding").send();
                // Suspension is expressed as muted encoder audio; resumeEncoding checks the same
                // flag to tell that a suspend happened.
                encoder.setAudioMuted(true);
                UlienEvent event = UlienEvent.fromCode(10);
                // The event carries "true" for suspend here and "false" on resume.
                event.data = String.valueOf(true);
                UlienReporter.instance().report(event);
            }
        }

        private void resumeEncoding() {
            if (!active) {
                return;
            }

            removeMessages(MSG_SUSPEND);
            // Resume work runs only while the encoder's audio is muted by a suspend. Otherwise only
            // the pending suspend is cancelled.
            if (encoder != null && encoder.isAudioMuted()) {
                EventTracker.begin("resumeEncoding").send();
                UlienEvent event = UlienEvent.fromCode(10);
                event.data = String.valueOf(false);
                UlienReporter.instance().report(event);
                encoder.setAudioMuted(false);
            }
        }

        @Override
        protected void releaseEgl() {
            VideoLogger.debug(TAG, "onRelease");
            // The encoder is paused before its input surface is released, and the window surface
            // goes before the EglCore it was made from.
            if (encoder != null) {
                encoder.setPaused(true);
            }
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            super.releaseEgl();

            // Pool statistics are printed and the pool emptied once per teardown.
            TextureFrame.logPoolStats();
        }
    }
}
