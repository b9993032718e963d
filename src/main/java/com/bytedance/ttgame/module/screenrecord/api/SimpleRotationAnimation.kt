/*
 * Rotation effect made of a start time, a duration and an angle, with effectType fixed to
 * ROTATION. The no-argument constructor leaves all three at 0, and the three-argument constructor
 * calls it and then fills them in.
 */
package com.bytedance.ttgame.module.screenrecord.api

class SimpleRotationAnimation() : ISimpleAnimation {
    override var startTime: Float = 0f

    override var duration: Float = 0f
    override val effectType: SimpleEffectType = SimpleEffectType.ROTATION

    var angle: Float = 0f
    constructor(startTime: Float, duration: Float, angle: Float) : this() {
        this.startTime = startTime
        this.duration = duration
        this.angle = angle
    }

    override fun toString(): String {
        return "SimpleRotationAnimation(effectType=$effectType, startTime=$startTime, duration=$duration, angle=$angle)"
    }
}
