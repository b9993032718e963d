/*
 * Scales from 1 toward the target factors linearly over the duration, or jumps straight to them
 * when the duration is zero or less. Before start the state comes back unchanged.
 */
package com.bytedance.game.geditor.render.effect;

import com.bytedance.game.geditor.api.effect.EffectType;
import com.bytedance.game.geditor.api.effect.GScaleEffect;

public class ScaleEffect  extends BaseEffect {

    private float scaleX = 1.f;
    private float scaleY = 1.f;

    public ScaleEffect(GScaleEffect effect, EffectSize eglContext) {
        super(effect, eglContext);
        this.scaleX = effect.getScaleX();
        this.scaleY = effect.getScaleY();
        this.state.type = EffectType.SCALE;
    }

    @Override
    public EffectState getState(long timeInUs) {
        if (!hasStarted(timeInUs)) {
            return this.state;
        }
        this.state.mode = EffectState.RenderMode.RENDER;
        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        if (duration > 0) {
            float percentage = 1.0f * (timeInUs - startTime) / duration;
            if (percentage > 1) {
                percentage = this.effect.isKeep() ? 1 : 0;
            }
            // Interpolates from 1 rather than 0: a target of 2 at 0.5 gives 1.5, and a fraction of
            // 0 after the end restores 1.
            scaleX = (this.scaleX - 1) * percentage + 1;
            scaleY = (this.scaleY - 1) * percentage + 1;
        }
        this.state.setScale(scaleX, scaleY);
        return this.state;
    }
}
