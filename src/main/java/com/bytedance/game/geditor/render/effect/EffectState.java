/*
 * Mutable transform for one effect at one moment: a render mode, rotation, scale, translation and
 * alpha. transformType records the last call: 1 by default, -1 after setRotation, 0 after
 * setTranslation.
 */
package com.bytedance.game.geditor.render.effect;

import com.bytedance.game.geditor.api.effect.EffectType;

/*
Effect Internal Matrix State
 */
public class EffectState {
    public enum RenderMode {
        RENDER,
        DROP
    }

    public RenderMode mode = RenderMode.DROP;

    public EffectType type;
    public float translateX = 1.f;
    public float translateY = 1.f;
    public float transformType = 1.0f;
    public float rotation = 0.f;
    public float scaleX = 1.f;
    public float scaleY = 1.f;
    public float alpha = 1.f;

    /**
     * Rotation also zeroes the translation, so rotation and translation overwrite each other's
     * values.
     */
    public void setRotation(float angle) {
        this.rotation = angle;
        this.translateX = 0;
        this.translateY = 0;
        this.transformType = -1f;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setTranslation(float dx, float dy) {
        this.translateX = dx;
        this.translateY = dy;
        this.transformType = 0;
    }
}
