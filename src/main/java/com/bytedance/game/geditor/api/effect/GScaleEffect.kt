/*
 * Declares a scale effect holding target factors per axis; its type is fixed to SCALE and isKeep
 * starts true.
 */
package com.bytedance.game.geditor.api.effect

/**
 * Scales from 1 to (scaleX, scaleY) over the duration; a duration of 0 applies it at once.
 */
class GScaleEffect(
        override var startTime: Float,
        override var duration: Float,
        var scaleX: Float,
        var scaleY: Float) : IBaseEffect {

    override val effectType: EffectType = EffectType.SCALE
    override var isKeep: Boolean = true
}
