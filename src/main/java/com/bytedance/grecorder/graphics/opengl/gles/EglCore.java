/*
 * Adapts the capture library's EGL core for the reader thread. Construction passes straight to the
 * base, and swapBuffers calls eglSwapBuffers on the base's display, returning EGL's own success
 * flag.
 */
package com.bytedance.grecorder.graphics.opengl.gles;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;

/**
 * The recorder's EGL context, sharing the game's objects. It is the capture library's EglCore,
 * except that buffers are swapped through plain EGL: nothing hooks the game's swaps here.
 */
public class EglCore extends com.bytedance.ttgame.record.video.grafika.EglCore {

    public EglCore(EGLContext sharedContext, int flags) {
        super(sharedContext, flags);
    }

    @Override
    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }
}
