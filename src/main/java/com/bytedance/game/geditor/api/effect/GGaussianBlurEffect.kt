/*
 * Declares a blur effect: an IBaseEffect of type GAUSSIAN_BLUR whose isKeep starts false, unlike
 * scale and translation.
 */
package com.bytedance.game.geditor.api.effect

/**
 * Blurs the layer from `startTime` for `duration` seconds; 0 means to the end.
 */
class GGaussianBlurEffect(
        override var startTime: Float,
        override var duration: Float) : IBaseEffect {

    override val effectType: EffectType = EffectType.GAUSSIAN_BLUR
    override var isKeep: Boolean = false
}
