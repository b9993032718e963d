/*
 * Declares a pause effect of type TIME_PAUSE with isKeep false, plus a toString that prints the
 * start time and duration, the only values it holds.
 */
package com.bytedance.game.geditor.api.effect

/**
 * Holds the clip's picture (and cuts its sound) for `duration` seconds from `startTime`.
 */
class GTimePauseEffect(
        override var startTime: Float,
        override var duration: Float) : IBaseEffect {

    override val effectType: EffectType = EffectType.TIME_PAUSE
    override var isKeep: Boolean = false

    override fun toString(): String {
        return "GTimePauseEffect(startTime=$startTime, duration=$duration)"
    }
}
