/*
 * Effect kinds. toInt gives each a fixed code: 0–2 for translation, rotation and scale, 100–101
 * for the time effects, and 200–201 for the filters.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * 特效类型
 */
enum class SimpleEffectType {
    TRANSLATION,
    ROTATION,
    SCALE,
    TIME_SPEED,
    TIME_PAUSE,
    GRAY_FILTER,
    GAUSSIAN_BLUR;

    companion object {
        fun toInt(type: SimpleEffectType) = when (type) {
            TRANSLATION -> 0
            ROTATION -> 1
            SCALE -> 2
            TIME_SPEED -> 100
            TIME_PAUSE -> 101
            GRAY_FILTER -> 200
            GAUSSIAN_BLUR -> 201
        }
    }
}
