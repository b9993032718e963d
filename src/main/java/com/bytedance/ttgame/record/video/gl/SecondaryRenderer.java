/*
 * Mirrors game texture frames onto a preview surface on a dedicated GL thread. The preview source
 * calls back on surface creation and destruction, which flip an atomic ready flag and bump a
 * generation counter; PreviewHandler reads both on the GL thread for each frame. It builds an EGL
 * window surface lazily from the preview Surface, rebuilds it when the generation has moved on,
 * and drops it while the preview is not ready. Frames are stamped with the system clock.
 */
package com.bytedance.ttgame.record.video.gl;

import android.opengl.EGLContext;
import android.os.Looper;
import android.view.Surface;

import com.bytedance.ttgame.record.video.base.PreviewRender;
import com.bytedance.ttgame.record.video.base.SurfacePreviewRenderer;
import com.bytedance.ttgame.record.video.grafika.EglWindowSurface;
import com.bytedance.ttgame.record.video.utils.VideoLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SecondaryRenderer extends BaseGlRenderer implements PreviewRender.RenderCallback {

    private final static String TAG = "GLPreviewRenderer";

    private AtomicBoolean previewReady = new AtomicBoolean(false);
    /**
     * Counts surface destructions; a window surface stamped with an older count was built from a
     * Surface that has since been destroyed.
     */
    private final AtomicInteger surfaceGeneration = new AtomicInteger(0);
    private PreviewRender previewSource;

    public SecondaryRenderer(final PreviewRender previewRender) {
        super("Ulien_GL_Preview_Thread");
        VideoLogger.info(TAG, "GLPreviewRenderer constructor");
        previewSource = previewRender;
        previewSource.setRenderCallback(this);

        if (previewRender instanceof SurfacePreviewRenderer) {
            Surface surface = ((SurfacePreviewRenderer) previewRender).getPreviewSurface();
            // Seeds readiness from a surface that may already exist before the callback was
            // registered.
            previewReady.set(surface != null && surface.isValid());
        }
    }

    @Override
    public void onFrame(final int tex, final int width, final int height) {
        if (ensureHandler()) {
            glHandler.queueFrame(TextureFrame.obtain(tex, width, height));
        }
    }

    private boolean ensureHandler() {
        if (renderThread.isLooperReady() && glHandler == null) {
            glHandler = new PreviewHandler(this, renderThread.getLooper());
            // Unlike the record renderer, a null shareContext is not checked here and is passed on
            // to initEgl.
            glHandler.sendInitGl(shareContext);
        }
        return glHandler != null;
    }

    @Override
    public void onSurfaceCreated(final PreviewRender previewSource) {
        previewReady.set(true);
    }

    @Override
    public void onSurfaceChanged(final PreviewRender previewSource, final int width, final int height) {
        VideoLogger.info(TAG, "Preview Changed: width: " + width + ", height: " + height);
    }

    @Override
    public void onSurfaceDestroyed(final PreviewRender previewSource) {
        // Incremented before the flag is cleared, so a handler that later sees ready again also
        // sees the new count.
        surfaceGeneration.incrementAndGet();
        previewReady.set(false);
    }

    boolean isPreviewReady() {
        return previewReady.get();
    }

    int getSurfaceGeneration() {
        return surfaceGeneration.get();
    }

    Surface resolvePreviewSurface() {
        // Other preview types yield null, so the handler never builds a window surface for them.
        if (previewSource instanceof SurfacePreviewRenderer) {
            return ((SurfacePreviewRenderer) previewSource).getPreviewSurface();
        }
        return null;
    }

    static class PreviewHandler extends GlHandler {

        private final WeakReference<SecondaryRenderer> rendererRef;
        private CaptureControl captureControl;
        private EglWindowSurface windowSurface;
        /**
         * Generation at the time windowSurface was made, compared with the renderer's current
         * count on each frame.
         */
        private int windowSurfaceGeneration;

        private int frameCount = 0;

        PreviewHandler(final SecondaryRenderer gl, final Looper looper) {
            super(looper);
            this.rendererRef = new WeakReference<>(gl);
        }

        @Override
        protected void initEgl(final EGLContext sharedContext) {
            super.initEgl(sharedContext);
        }

        @Override
        protected void releaseEgl() {
            VideoLogger.info(TAG, "onRelease");
            releaseWindowSurface();
            super.releaseEgl();
        }

        @Override
        protected void processFrame(final FrameListener frame) {
            if (isEglReleased()) {
                return;
            }

            if (frame instanceof TextureFrame) {
                // If the renderer has been collected, control falls to the else branch and the
                // window surface is released.
                SecondaryRenderer gl = rendererRef.get();
                if (gl != null && gl.isPreviewReady()) {
                    // Rebuild the window surface if the preview surface was destroyed since it was made
                    int generation = gl.getSurfaceGeneration();
                    // Example: a surface built at generation 0, then destroyed and recreated,
                    // leaves the count at 1; the old surface is released and a new one is made
                    // below in the same frame.
                    if (windowSurface != null && windowSurfaceGeneration != generation) {
                        releaseWindowSurface();
                    }
                    // Lazily create the window surface once the preview surface is valid
                    if (windowSurface == null) {
                        Surface surface = gl.resolvePreviewSurface();
                        if (surface != null && surface.isValid()) {
                            windowSurface = new EglWindowSurface(eglCore, surface, false);
                            windowSurfaceGeneration = generation;
                            windowSurface.makeCurrent();
                            // A new program is built for each new window surface, while that
                            // surface is current.
                            captureControl = gl.createRenderConfig();
                        }
                    }

                    // If the Surface was invalid nothing is drawn this frame, and the next frame
                    // tries again.
                    if (windowSurface != null) {
                        // captureControl is assigned in the same step that creates windowSurface,
                        // so it is set here.
                        captureControl.setCallback(frame);
                        if (VideoLogger.isVerboseEnabled()) {
                            drawTimestampMarker(frameCount++, windowSurface.getWidth());
                        }
                        windowSurface.setPresentationTime(System.nanoTime());
                        windowSurface.swapBuffers2();
                    }
                } else {
                    // While the preview is not ready the window surface is dropped, and it is
                    // rebuilt once the preview is ready again.
                    releaseWindowSurface();
                }
            }
            // Each frame that gets this far goes back to the pool, whether or not it was drawn.
            TextureFrame.recycle((TextureFrame) frame);
        }

        private void releaseWindowSurface() {
            if (windowSurface != null) {
                windowSurface.release();
                windowSurface = null;
            }
        }
    }
}
