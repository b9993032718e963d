/*
 * Mutable size with offset and drag state. maxSize is the larger side, taken at construction only.
 */
package com.bytedance.game.geditor.render.effect

class EffectSize(var width: Float, var height: Float) {
    var offsetX = 0f
    var offsetY = 0f

    var maxSize: Float = Math.max(height, width)
    var dragX = 0f
    var dragY = 0f
    fun resetDrag() {
        dragX = 0f
        dragY = 0f
    }
}
