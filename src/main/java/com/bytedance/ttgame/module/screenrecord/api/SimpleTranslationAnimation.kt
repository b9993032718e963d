/*
 * Translation effect made of a start time, a duration and X and Y offsets, with effectType fixed
 * to TRANSLATION.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * 位移效果
 * offsetX: x轴方向偏移
 * offsetY: y轴方向偏移
 * @param startTime 当前效果的开始时间
 * @param duration 当前效果的持续时间
 */
class SimpleTranslationAnimation() : ISimpleAnimation {
    override var startTime: Float = 0f
    override var duration: Float = 0f
    override val effectType: SimpleEffectType = SimpleEffectType.TRANSLATION

    var offsetX: Int = 0
    var offsetY: Int = 0
    /**
     * Calls the empty constructor first, which sets every property to its default of 0, and then
     * overwrites each one with the given argument.
     */
    constructor(startTime: Float, duration: Float, offsetX: Int, offsetY: Int) : this() {
        this.startTime = startTime
        this.duration = duration
        this.offsetX = offsetX
        this.offsetY = offsetY
    }

    override fun toString(): String {
        return "SimpleTranslationAnimation(effectType=$effectType, startTime=$startTime, duration=$duration, offsetX=$offsetX, offsetY=$offsetY)"
    }
}
