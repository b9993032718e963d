/*
 * Base for timed sticker layers that blend one texture over the frame through a TextureRenderer.
 * Inside the model's start–end window, draw loads content lazily through the subclass's
 * loadContent and lets the subclass refresh the texture in onDrawFrame. It then blends the texture
 * at the sticker's own size. Once the window has passed, the layer destroys itself one time.
 */
package com.bytedance.game.geditor.render.asset.sticker;

import android.opengl.GLES20;

import com.bytedance.game.geditor.model.inner.StickerWrapper;
import com.bytedance.game.geditor.render.base.BaseRenderer;
import com.bytedance.game.geditor.render.base.TextureRenderer;

public abstract class StickerLayer extends BaseRenderer {
    public static final String TAG = "AbsSticker";

    protected final StickerWrapper model;
    protected TextureRenderer renderer;
    /**
     * Holds the caller's viewport so drawSticker can restore it afterwards.
     */
    private final int[] savedViewport = new int[4];

    protected int width2 = 0;
    protected int height2 = 0;

    private long startTime = 0;
    private long endTime = 0;

    public StickerLayer(StickerWrapper model) {
        this.model = model;
        startTime = this.model.getTimeOffset();
        endTime = this.model.getEndTime();
    }

    @Override
    public void init() {
        super.init();
        renderer = new TextureRenderer();
        renderer.init();
    }

    @Override
    public void destroy() {
        super.destroy();
        renderer.destroy();
        releaseTexture();
    }

    @Override
    public boolean shouldDraw(long timeUs) {
        return timeUs >= startTime && timeUs <= endTime;
    }

    @Override
    public boolean isReady() {
        // -1 means there is no texture yet, so content is loaded on first use. A failed load tears
        // the layer down and reports not ready.
        if (textureId == -1) {
            if (loadContent()) {
                return true;
            } else {
                destroy();
                return false;
            }
        }
        return true;
    }

    @Override
    public long getLatency() {
        return startTime;
    }

    @Override
    public void draw(long timeUs) {
        super.draw(timeUs);
        if (shouldDraw(timeUs)) {
            if (!isReady()) {
                return;
            }
            onDrawFrame(timeUs);
            drawSticker(timeUs);
        } else if (!released && timeUs > startTime) {
            released = true;
            destroy();
        }
    }

    private void releaseTexture() {
        if (textureId != -1) {
            int[] textures = new int[]{textureId};
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;
        }
    }

    private void drawSticker(long timeUs) {
        // backup viewport
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);

        GLES20.glViewport(0, 0, width2, height2);
        GLES20.glEnable(GLES20.GL_BLEND);
        // A source factor of ONE expects premultiplied alpha, which is how Android bitmaps store
        // colour.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);

        renderer.draw(timeUs);

        GLES20.glDisable(GLES20.GL_BLEND);

        // restore viewport
        GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
    }

    protected void onDrawFrame(long timeUs) {
        // implement in sub class
    }

    public abstract boolean loadContent();
}
