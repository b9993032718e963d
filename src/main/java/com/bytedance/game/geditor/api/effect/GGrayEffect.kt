/*
 * Declares a gray effect: an IBaseEffect of type GRAY, timed by its constructor, with isKeep
 * starting false.
 */
package com.bytedance.game.geditor.api.effect

/**
 * Draws the layer in gray from `startTime` for `duration` seconds; 0 means to the end.
 */
class GGrayEffect(
        override var startTime: Float,
        override var duration: Float) : IBaseEffect {

    override val effectType: EffectType = EffectType.GRAY
    override var isKeep: Boolean = false
}
