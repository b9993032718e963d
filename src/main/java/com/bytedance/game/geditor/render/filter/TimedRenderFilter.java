/*
 * Limits a texture renderer to an effect's time window in microseconds and draws at the filter's
 * own size while inside it. A filter that is not drawn after its window has begun gets marked
 * released.
 */
package com.bytedance.game.geditor.render.filter;

import android.opengl.GLES20;

import com.bytedance.game.geditor.api.effect.IBaseEffect;
import com.bytedance.game.geditor.render.base.TextureRenderer;

public class TimedRenderFilter extends TextureRenderer {
    // in us
    protected long startUs = 0;
    protected long endUs = 0;
    protected final int[] savedViewport = new int[4];
    private IBaseEffect effect;

    public TimedRenderFilter(IBaseEffect effect, long timeOffsUs) {
        this.effect = effect;
        // Effect times are in seconds; an offset of 2,000,000 us and a start of 1.5 s give startUs
        // = 3,500,000.
        startUs = timeOffsUs + (long) (this.effect.getStartTime() * 1000 * 1000);
        endUs = startUs + (long) (this.effect.getDuration() * 1000 * 1000);
        // A zero or negative duration means the window never ends.
        if(this.effect.getDuration() <= 0){
            endUs = Long.MAX_VALUE;
        }
    }
    /**
     * A kept effect stays drawn once its window has begun.
     */
    @Override
    public boolean shouldDraw(long timeUs) {
        return timeUs >= startUs && (timeUs <= endUs || effect.isKeep());
    }

    @Override
    public void draw(long timestamp) {
        if (shouldDraw(timestamp)) {
            renderWithViewport(timestamp);
        } else {
            // Past the window (a kept effect has none), the filter is marked released once.
            if(!this.released && timestamp > startUs){
                this.released = true;
            }
        }
    }

    private void renderWithViewport(long timestamp){
        // The caller's viewport is saved and restored around the draw, so the caller's later
        // passes are unaffected.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        GLES20.glViewport(0, 0, width, height);
        super.draw(timestamp);
        GLES20.glViewport(
                savedViewport[0], savedViewport[1],
                savedViewport[2], savedViewport[3]
        );
    }
}
