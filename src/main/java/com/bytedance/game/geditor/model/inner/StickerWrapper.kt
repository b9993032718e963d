/*
 * Wraps a sticker by copying its start time, duration, offsets, angle, effects and scale type at
 * construction, keeping the source reachable, with a zero time offset and an unbounded end time.
 */
package com.bytedance.game.geditor.model.inner

import com.bytedance.game.geditor.api.source.visual.GBaseSticker

class StickerWrapper(val source:GBaseSticker) : GBaseSticker() {
    var timeOffset = 0L
    var endTime = Long.MAX_VALUE

    init {
        startTime = source.startTime
        duration = source.duration
        offsetX = source.offsetX
        offsetY = source.offsetY
        angle = source.angle
        effectList = source.effectList
        scaleType = source.scaleType
        endTime = Long.MAX_VALUE
    }

}
