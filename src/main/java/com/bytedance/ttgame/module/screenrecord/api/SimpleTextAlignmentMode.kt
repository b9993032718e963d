/*
 * Text sticker alignment options, with fromInt mapping 0, 1 and 2 to left, right and center.
 */
package com.bytedance.ttgame.module.screenrecord.api

enum class SimpleTextAlignmentMode {
    MODE_LEFT,      // 左对齐
    MODE_RIGHT,     // 右对齐
    MODE_CENTER;    // 居中对齐

    companion object {
        /**
         * Input outside that range, such as 3 or -1, falls back to MODE_LEFT instead of throwing.
         */
        fun fromInt(index: Int): SimpleTextAlignmentMode {
            return when (index) {
                0 -> MODE_LEFT
                1 -> MODE_RIGHT
                2 -> MODE_CENTER
                else -> MODE_LEFT
            }
        }
    }
}
