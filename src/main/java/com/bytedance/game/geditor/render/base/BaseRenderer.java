/*
 * Keeps the state that renderers share: pixel size, display size, texture id, config and release
 * flag. It gives do-nothing or always-true defaults for the Renderer lifecycle, so subclasses
 * override only the steps they need. onSizeChanged writes the new dimensions into both the int
 * fields and the Size object that getSize returns.
 */
package com.bytedance.game.geditor.render.base;

import com.bytedance.game.geditor.model.RenderVisitor;
import com.bytedance.game.geditor.model.Size;

/**
 * Basic Renderer implementation. TextureId & Size Support
 */
public abstract class BaseRenderer implements Renderer {
    protected int width;
    protected int height;
    /**
     * -1 means no texture is attached; ShaderRenderer.destroy checks for it before deleting a
     * texture.
     */
    protected int textureId = -1;
    protected boolean released = false;
    protected RenderVisitor config;
    /**
     * Both sizes stay at -1 by -1 until setDisplaySize or onSizeChanged replaces them.
     */
    protected Size displaySize = new Size(-1, -1);
    protected Size size = new Size(-1, -1);

    /**
     * Starts false and no method here changes it, so isVisible reports false unless other code
     * writes this public field.
     */
    public boolean visible= false;

    @Override
    public void init() {

    }

    @Override
    public void setConfig(RenderVisitor config) {
        this.config = config;
    }

    @Override
    public boolean shouldDraw(long timeInUs) {
        return true;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.height = height;
        this.width = width;
        this.size.setWidth(this.width);
        this.size.setHeight(this.height);
    }

    @Override
    public void draw(long timeInUs) {

    }

    @Override
    public void destroy() {
        released = true;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public long getLatency() {
        return 0;
    }

    @Override
    public void setDisplaySize(Size size) {
        displaySize = size;
    }

    @Override
    public Size getDisplaySize() {
        return displaySize;
    }

    @Override
    public Size getSize() {
        return size;
    }

    @Override
    public void setTextureId(int id) {
        textureId = id;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
