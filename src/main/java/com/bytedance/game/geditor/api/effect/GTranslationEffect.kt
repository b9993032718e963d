/*
 * Declares a move effect with integer pixel offsets. The no-argument constructor leaves every
 * value at zero so fields can be set one by one; the four-argument one fills them at once.
 */
package com.bytedance.game.geditor.api.effect

/**
 * Moves by (offsetX, offsetY) pixels over the duration; a duration of 0 moves at once.
 */
class GTranslationEffect : IBaseEffect {
    /**
     * Computed on each read, but the result is always TRANSLATION.
     */
    override val effectType: EffectType
        get() = EffectType.TRANSLATION
    override var isKeep: Boolean = true
    override var startTime: Float = 0.0f
    override var duration: Float = 0f

    var offsetX: Int = 0
    var offsetY: Int = 0

    constructor()

    constructor(startTime: Float, duration: Float, offsetX: Int, offsetY: Int) {
        this.startTime = startTime
        this.duration = duration
        this.offsetX = offsetX
        this.offsetY = offsetY
    }
}
