/*
 * Starts a renderer with a shared EGL context, then feeds it texture frames.
 */
package com.bytedance.ttgame.record.video.gl;

import android.opengl.EGLContext;

interface GlRenderer {

    void start(EGLContext shareContext, boolean active, int width, int height);
    void onFrame(int tex, int width, int height);
}
