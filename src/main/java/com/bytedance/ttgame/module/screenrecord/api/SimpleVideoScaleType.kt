/*
 * Ways a clip's frame can fit its container; fromInt maps indices 0 to 3 in declaration order.
 */
package com.bytedance.ttgame.module.screenrecord.api

enum class SimpleVideoScaleType {
    TYPE_CENTER_CROP,
    TYPE_CENTER_INSIDE,
    TYPE_CENTER,
    TYPE_FIT_XY;
    companion object {
        /**
         * Unknown indices, such as 4 or -1, fall back to TYPE_CENTER_CROP.
         */
        fun fromInt(index: Int): SimpleVideoScaleType {
            return when (index) {
                0 -> TYPE_CENTER_CROP
                1 -> TYPE_CENTER_INSIDE
                2 -> TYPE_CENTER
                3 -> TYPE_FIT_XY
                else -> TYPE_CENTER_CROP
            }
        }
    }
}
