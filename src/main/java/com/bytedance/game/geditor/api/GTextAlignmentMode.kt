/*
 * Text alignment modes that convert to an Android Layout.Alignment or from an int index.
 */
package com.bytedance.game.geditor.api

import android.text.Layout

enum class GTextAlignmentMode{
    MODE_LEFT,
    MODE_RIGHT,
    MODE_CENTER;

    fun toLayoutAlign(): Layout.Alignment{

        return when(this){
            MODE_LEFT -> Layout.Alignment.ALIGN_NORMAL
            // ALIGN_NORMAL and ALIGN_OPPOSITE follow text direction, so left and right swap for
            // right-to-left text.
            MODE_RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            MODE_CENTER -> Layout.Alignment.ALIGN_CENTER
        }
    }

    /**
     * Indices outside 0 to 2 fall back to MODE_LEFT.
     */
    fun fromInt(mode: Int): GTextAlignmentMode{
        return when(mode){
            0 -> MODE_LEFT
            1 -> MODE_RIGHT
            2 -> MODE_CENTER
            else -> MODE_LEFT
        }
    }
}
