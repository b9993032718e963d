/*
 * Shared base for renderers that own a looper thread and a lazily created GlHandler. start stores
 * the shared EGL context, the recording flag and the view size, then starts the thread. Subclasses
 * create the handler on the first frame once the looper is ready. release hands teardown to the
 * handler's thread, and isReady is true once no handler exists or its EGL core is gone.
 */
package com.bytedance.ttgame.record.video.gl;

import android.opengl.EGLContext;

import com.bytedance.ttgame.record.video.base.RenderControl;
import com.bytedance.ttgame.record.video.utils.LooperThread;

public abstract class BaseGlRenderer implements RenderControl, GlRenderer {

    protected LooperThread renderThread;
    protected int viewWidth, viewHeight;
    protected boolean recording;
    protected EGLContext shareContext;
    protected GlHandler glHandler;

    public BaseGlRenderer(final String name) {
        renderThread = new LooperThread(name);
    }

    @Override
    public void start(final EGLContext eglContext, final boolean record, final int width, final int height) {
        shareContext = eglContext;
        recording = record;
        setViewSize(width, height);
        renderThread.start();
    }

    public boolean isRecording() {
        return recording;
    }

    public void setViewSize(final int width, final int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public void release() {
        if (glHandler != null) {
            glHandler.notifyGlRelease();
            // Dropping the reference makes isReady true at once, even though the teardown message
            // is still queued on the render thread.
            glHandler = null;
        }
    }

    @Override
    public boolean isReady() {
        return glHandler == null || glHandler.isEglReleased();
    }

    public CaptureControl createRenderConfig() {
        TextureRenderingProgram program = TextureRenderingProgram.create(recording ? 14 : 12);
        program.setSurfaceSize(viewWidth, viewHeight);
        return program;
    }
}
