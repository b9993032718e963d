package com.bytedance.ttgame.record.video.grafika;

import android.view.Surface;

/**
 * An EGL window surface on an Android Surface, such as an encoder's input surface or a preview.
 */
public class EglWindowSurface extends EglSurfaceBase {

    private Surface surface;
    private final boolean releaseSurface;

    /**
     * With releaseSurface set, release() also releases the Surface.
     */
    public EglWindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    @Override
    public void release() {
        releaseSurface();
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
