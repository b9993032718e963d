/*
 * A gray filter effect with a fixed effect type, and a start and duration that default to 0 and
 * can be changed.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * 灰度滤镜效果
 * @param startTime 当前效果的开始时间
 * @param duration 当前效果的持续时间
 */
class SimpleGrayFilterEffect() : ISimpleAnimation {
    override var startTime: Float = 0f
    override var duration: Float = 0f
    override val effectType: SimpleEffectType = SimpleEffectType.GRAY_FILTER

    /**
     * Fills in both timing values after the primary constructor runs.
     */
    constructor(startTime: Float, duration: Float) : this() {
        this.startTime = startTime
        this.duration = duration
    }

    override fun toString(): String {
        return "SimpleGrayFilterEffect(effectType=$effectType, startTime=$startTime, duration=$duration)"
    }
}
