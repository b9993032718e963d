/*
 * A time pause effect with a fixed effect type, and a start and duration that are both 0 by
 * default and can be changed.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * 时间暂停效果
 * @param startTime 当前效果的开始时间
 * @param duration 当前效果的持续时间
 */
class SimpleTimePauseEffect() : ISimpleAnimation {
    override var startTime: Float = 0f
    override var duration: Float = 0f
    override val effectType: SimpleEffectType = SimpleEffectType.TIME_PAUSE

    /**
     * Fills in both timing values after the primary constructor sets the defaults.
     */
    constructor(startTime: Float, duration: Float) : this() {
        this.startTime = startTime
        this.duration = duration
    }

    override fun toString(): String {
        return "SimpleTimePauseEffect(effectType=$effectType, startTime=$startTime, duration=$duration)"
    }
}
