/*
 * Describes a playback speed change over a time window; the primary constructor requires all three
 * values, and effectType is fixed to TIME_SPEED.
 */
package com.bytedance.game.geditor.api.effect

class GTimeSpeedEffect (
        override var startTime: Float,
        override var duration: Float,
        var speedScale: Double) : IBaseEffect {

    override val effectType: EffectType = EffectType.TIME_SPEED
    override var isKeep: Boolean = false

    override fun toString(): String {
        return "GTimeSpeedEffect(effectType=$effectType, isKeep=$isKeep, startTime=$startTime, duration=$duration, speedScale=$speedScale)"
    }
}
