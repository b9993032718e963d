/*
 * Runs a shared list of renderers as one frame: it clears the surface, draws each renderer in list
 * order, stamps the presentation time, then swaps buffers unless paused. init, onSizeChanged and
 * destroy fan out to every renderer in the same order. The list and the paused flag come from the
 * caller and are read live, so changes made elsewhere take effect on the next frame.
 */
package com.bytedance.game.geditor.render.base;

import android.opengl.GLES20;

import com.bytedance.game.geditor.egl.EGLHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 渲染管线
 * 渲染,释放
 */
public class RenderPipeline {
    private final List<Renderer> renderers;
    private final EGLHelper eglHelper;
    private final AtomicBoolean paused;

    public RenderPipeline(List<Renderer> renderers, AtomicBoolean paused, EGLHelper eglHelper) {
        this.renderers = renderers;
        this.eglHelper = eglHelper;
        this.paused = paused;
    }

    public void init() {
        for (Renderer renderer : renderers) {
            renderer.init();
        }
    }

    public void onSizeChanged(int width, int height) {
        for (Renderer renderer : renderers) {
            renderer.onSizeChanged(width, height);
        }
    }

    public void removeRenderers(List<Renderer> removedRenderers) {
        // Mutates the caller's list, since the pipeline keeps that list by reference rather than
        // copying it.
        renderers.removeAll(removedRenderers);
    }

    public void renderFrame(long timeInUs, boolean drop) {
        drawFrame(timeInUs);
        // With drop set, the same timestamp is drawn and stamped twice before a single swap.
        if (drop) {
            drawFrame(timeInUs);
        }
        // When paused, the frame is still drawn but never swapped, so nothing new is presented.
        if (paused.get()) {
            return;
        }
        eglHelper.swapBuffers(eglHelper.getSurface());
    }

    private void drawFrame(long timeInUs) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        for (Renderer renderer : renderers) {
            renderer.draw(timeInUs);
        }
        // Multiplying by 1000 turns the microsecond timestamp into nanoseconds, e.g. 33,333 us
        // becomes 33,333,000 ns.
        eglHelper.setPresentationTime(eglHelper.getSurface(), timeInUs * 1000);
    }

    public void destroy() {
        for (Renderer renderer : renderers) {
            renderer.destroy();
        }
    }
}
