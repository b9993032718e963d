/*
 * Converts sp to pixels with the display metrics of StorageManager2's app context, whose scale
 * includes the user's font size setting.
 */
package com.bytedance.game.geditor.util

import android.util.TypedValue

object DimensionUtil {
    /**
     * Scale-independent pixels to pixels on this device, e.g. 9 at density 2 gives 18.
     */
    fun toPixel(sp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sp, StorageManager2.appContext.resources.displayMetrics
        )
    }
}
