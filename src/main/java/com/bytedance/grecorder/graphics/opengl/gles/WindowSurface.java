/*
 * Binds an EGL window surface to the given Surface, passing releaseSurface to the base.
 * swapBuffers exists so GlReader can swap through this type; it forwards to swapBuffers2.
 */
package com.bytedance.grecorder.graphics.opengl.gles;

import android.view.Surface;

import com.bytedance.ttgame.record.video.grafika.EglWindowSurface;

/**
 * An EGL window surface on an encoder's or an ImageReader's Surface.
 */
public class WindowSurface extends EglWindowSurface {

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore, surface, releaseSurface);
    }

    public boolean swapBuffers() {
        return swapBuffers2();
    }
}
