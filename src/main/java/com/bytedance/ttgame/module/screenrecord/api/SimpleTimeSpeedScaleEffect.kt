package com.bytedance.ttgame.module.screenrecord.api

/**
 * 速度缩放效果，确定速度缩放效果的开始时间和持续时长，以及速度缩放的倍数
 * @param speedScale 缩放倍数
 * @param startTime Start time of the effect
 * @param duration Length of the effect
 */
class SimpleTimeSpeedScaleEffect() : ISimpleAnimation {
    override var startTime: Float = 0f
    override var duration: Float = 0f
    override val effectType: SimpleEffectType = SimpleEffectType.TIME_SPEED
    /**
     * The default multiplier of 1.0 keeps the original speed.
     */
    var speedScale: Double = 1.0
    /**
     * Sets all fields at once; the empty constructor gives zero timing with a scale of 1.0.
     */
    constructor(startTime: Float, duration: Float, speedScale: Double) : this() {
        this.startTime = startTime
        this.duration = duration
        this.speedScale = speedScale
    }
    override fun toString(): String {
        return "SimpleTimeSpeedScaleEffect(effectType=$effectType, startTime=$startTime, duration=$duration, speedScale=$speedScale)"
    }
}
