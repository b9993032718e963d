/*
 * Four scale modes, with fromInt mapping indices 0 to 3 in declaration order.
 */
package com.bytedance.game.geditor.api

enum class GScaleType{
    TYPE_CENTER_CROP,
    TYPE_CENTER_INSIDE,
    TYPE_CENTER,
    TYPE_FIT_XY;

    /**
     * Other indices, such as -1 or 4, yield TYPE_CENTER_CROP.
     */
    fun fromInt(index: Int) : GScaleType{
        return when(index){
            0 -> TYPE_CENTER_CROP
            1 -> TYPE_CENTER_INSIDE
            2 -> TYPE_CENTER
            3 -> TYPE_FIT_XY
            else -> TYPE_CENTER_CROP
        }
    }
}
