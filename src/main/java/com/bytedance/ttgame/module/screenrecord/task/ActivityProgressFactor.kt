/*
 * Splits overall progress into an upload stage worth 10% and a polling stage worth 90%.
 */
package com.bytedance.ttgame.module.screenrecord.task

enum class ActivityProgressFactor {
    UPLOAD, LOOP_QUERY;

    fun toProgressFactor(): Float {
        return when(this) {
            UPLOAD -> 0.1f
            LOOP_QUERY -> 0.9f
        }
    }

    /**
     * Each stage starts where the previous one ends. LOOP_QUERY starts at 0 + 0.1 = 0.1 and so
     * spans 0.1 to 1.0.
     */
    fun toStartProgress(): Float {
        return when(this) {
            UPLOAD -> 0f
            LOOP_QUERY -> UPLOAD.toStartProgress() + UPLOAD.toProgressFactor()
        }
    }
}
