/*
 * Moves by the effect's offset, scaled to the shared EffectSize so that half of the max size
 * counts as 1 unit, with Y subtracted. It reports the step as a translation, using a fraction of
 * it while the duration runs.
 */
package com.bytedance.game.geditor.render.effect;

import com.bytedance.game.geditor.api.effect.EffectType;
import com.bytedance.game.geditor.api.effect.GTranslationEffect;

public class TranslationEffect extends BaseEffect {
    private final GTranslationEffect translationEffect;
    private float x = 1.f;
    private float y = 1.f;

    public TranslationEffect(GTranslationEffect translationEffect, EffectSize eglContext) {
        super(translationEffect, eglContext);
        this.translationEffect = translationEffect;
        this.state.type = EffectType.TRANSLATION;
    }

    @Override
    public EffectState getState(long timeInUs) {
        if (!hasStarted(timeInUs)) {
            return this.state;
        }
        this.state.mode = EffectState.RenderMode.RENDER;
        // The step is offset / (maxSize / 2), e.g. offsetX 250 with maxSize 1000 gives 0.5.
        this.x = eglContext.getDragX() + this.translationEffect.getOffsetX() / (eglContext.getMaxSize() * 0.5f);
        this.y = eglContext.getDragY() - this.translationEffect.getOffsetY() / (eglContext.getMaxSize() * 0.5f);
        float dx = this.x - eglContext.getDragX();
        float dy = this.y - eglContext.getDragY();
        if (duration > 0) {
            float percentage = 1.0f * (timeInUs - startTime) / duration;
            if (percentage > 1) {
                percentage = this.effect.isKeep() ? 1 : 0;
            }
            dx *= percentage;
            dy *= percentage;
        }
        this.state.setTranslation(dx, dy);
        // The stored drag position moves by the full step on each call after start, whatever the
        // fraction, so successive calls add up.
        eglContext.setDragX(x);
        eglContext.setDragY(y);
        return this.state;
    }
}
