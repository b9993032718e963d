/*
 * Holds the effects, start offset, angle and position that a layer uses to build its filters, and
 * fills them from a sticker or from a video clip. EffectLayer reads the fields directly.
 */
package com.bytedance.game.geditor.render.layer;

import com.bytedance.game.geditor.api.effect.IBaseEffect;
import com.bytedance.game.geditor.model.inner.EditableVideoClip;
import com.bytedance.game.geditor.model.inner.StickerWrapper;

import java.util.List;

public class LayerConfig {
    List<IBaseEffect> effects;
    long startTime = 0;

    float angle = 0;
    int offsetX = 0;
    int offsetY = 0;

    /**
     * A sticker supplies the angle, time offset, position and effects.
     */
    public static LayerConfig fromEffectConfig(StickerWrapper effectConfig){
        LayerConfig params = new LayerConfig();
        params.angle = effectConfig.getAngle();
        params.startTime = effectConfig.getTimeOffset();
        params.offsetX = effectConfig.getOffsetX();
        params.offsetY = effectConfig.getOffsetY();
        params.effects = effectConfig.getEffectList();
        return params;
    }

    /**
     * A clip supplies only its start and effects, so angle and offsets stay zero.
     */
    public static LayerConfig fromEffectGroup(EditableVideoClip group){
        LayerConfig params = new LayerConfig();
        params.startTime = group.getSourceStart();
        params.effects = group.getEffectList();
        return params;
    }
}
