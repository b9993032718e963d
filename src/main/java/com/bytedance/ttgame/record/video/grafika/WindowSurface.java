/*
 * Creates an offscreen pbuffer surface of the given size on construction.
 */
package com.bytedance.ttgame.record.video.grafika;

public class WindowSurface extends EglSurfaceBase{

    public WindowSurface(EglCore eglCore, int width, int height){
        super(eglCore);
        createPbufferSurface(width, height);
    }

}
