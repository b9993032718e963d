/*
 * Rotates by a fraction of the target angle that grows linearly from start time over the duration;
 * with no duration it applies the full angle at once.
 */
package com.bytedance.game.geditor.render.effect;

import com.bytedance.game.geditor.api.effect.EffectType;
import com.bytedance.game.geditor.api.effect.GRotationEffect;

public class RotationEffect extends BaseEffect {
    private float angle = 0.0f;

    public RotationEffect(GRotationEffect effect, EffectSize eglContext) {
        super(effect, eglContext);
        this.angle = effect.getAngle();
        this.state.type = EffectType.ROTATION;
    }

    @Override
    public EffectState getState(long timeInUs) {
        if (!hasStarted(timeInUs)) {
            return this.state;
        }
        this.state.mode = EffectState.RenderMode.RENDER;
        if (duration <= 0) {
            this.state.setRotation(this.angle);
        } else {
            // E.g. start 1,000,000, duration 2,000,000, time 2,000,000 gives 0.5, so 90 degrees
            // becomes 45; past the end, keep holds 1 and otherwise resets to 0.
            float percentage = 1.0f * (timeInUs - startTime) / duration;
            if (percentage > 1) {
                percentage = this.effect.isKeep() ? 1 : 0;
            }
            this.state.setRotation(percentage * angle);
        }
        return this.state;
    }
}
