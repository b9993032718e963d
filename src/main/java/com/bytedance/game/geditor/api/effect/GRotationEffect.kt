/*
 * Describes a rotation by angle over a time window; effectType is a getter, so it always reports
 * ROTATION.
 */
package com.bytedance.game.geditor.api.effect

class GRotationEffect : IBaseEffect {
    override val effectType: EffectType
        get() = EffectType.ROTATION
    /**
     * Defaults to true, unlike GTimeSpeedEffect, which starts false.
     */
    override var isKeep: Boolean = true
    override var startTime: Float = 0.0f
    override var duration: Float = 0f

    var angle: Float = 0.0f

    constructor(){}

    constructor(StartTime: Float, Duration: Float,
                angle: Float) {
        this.startTime = StartTime
        this.duration = Duration
        this.angle = angle
    }
}
