/*
 * A scale effect with a fixed effect type. Its timing defaults to 0 and both scale factors default
 * to 1, which leaves the size unchanged.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * 缩放效果
 * scaleX: x轴方向缩放倍数
 * scaleY: y轴方向缩放倍数
 * @param startTime 当前效果的开始时间
 * @param duration 当前效果的持续时间
 */
class SimpleScaleAnimation() : ISimpleAnimation {
    override var startTime: Float = 0f
    override var duration: Float = 0f
    override val effectType: SimpleEffectType = SimpleEffectType.SCALE

    /**
     * A value of 1 means no scaling on that axis; x and y are set separately, so unequal values
     * scale the two axes differently.
     */
    var scaleX: Float = 1f
    var scaleY: Float = 1f

    constructor(startTime: Float, duration: Float, scaleX: Float, scaleY: Float) : this() {
        this.startTime = startTime
        this.duration = duration
        this.scaleX = scaleX
        this.scaleY = scaleY
    }

    override fun toString(): String {
        return "SimpleScaleAnimation(effectType=$effectType, startTime=$startTime, duration=$duration, scaleX=$scaleX, scaleY=$scaleY)"
    }
}
