package com.bytedance.game.geditor.api.effect

/**
 * Effect type enum
 */
enum class EffectType {
    /**
     * SCALE, ROTATION and TRANSLATION are the only constants isSimpleTransform accepts.
     */
    SCALE,
    ROTATION,
    TRANSLATION,
    GRAY,
    GAUSSIAN_BLUR,
    TIME_SPEED,
    TIME_PAUSE;

    /**
     * xy scale, rotation, translation
     */
    fun isSimpleTransform(): Boolean = this == SCALE || this == ROTATION || this == TRANSLATION
}
