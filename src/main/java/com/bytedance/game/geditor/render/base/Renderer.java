/*
 * Lifecycle of one drawable layer: init and onSizeChanged prepare it, draw runs once per frame
 * with a microsecond timestamp, and destroy releases it. The other methods expose its texture,
 * sizes and readiness.
 */
package com.bytedance.game.geditor.render.base;

import com.bytedance.game.geditor.model.RenderVisitor;
import com.bytedance.game.geditor.model.Size;

/**
 * Renderer interface,declare render method;
 */
public interface Renderer {
    void init();

    boolean shouldDraw(long timeInUs);

    void onSizeChanged(int width, int height);

    void draw(long timeInUs);

    void destroy();

    boolean isReady();

    long getLatency();

    boolean isReleased();

    void setConfig(RenderVisitor config);

    void setTextureId(int textureId);
    void setDisplaySize(Size size);

    Size getDisplaySize();

    Size getSize();

    int getTextureId();

    boolean isVisible();
}
