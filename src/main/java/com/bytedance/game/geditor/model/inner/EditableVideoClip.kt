/*
 * Holds an editable copy of a video clip, built from the source clip's path, trim-in, duration,
 * volume, scale type and effects, plus mutable source, label, frame-rate, fade and overlay values.
 */
package com.bytedance.game.geditor.model.inner

import com.bytedance.game.geditor.api.effect.GTimePauseEffect
import com.bytedance.game.geditor.api.effect.GTimeSpeedEffect
import com.bytedance.game.geditor.api.source.visual.GVideoClip

class EditableVideoClip(clip: GVideoClip):GVideoClip(clip.filePath, clip.trimIn, clip.duration, clip.volume, clip.scaleType, clip.effectList) {

    var sourceStart=0L
    var sourceEnd=0L
    var label:String=""
    var frameRate = 30
    /**
     * These lists are not filled from the source clip; every instance starts with empty pause and
     * speed effect lists.
     */
    var pauseEffects = mutableListOf<GTimePauseEffect>()
    var speedEffects = mutableListOf<GTimeSpeedEffect>()
    var fadeInTime= 0L
    var fadeOutTime=0L
    var overlayStart=0L
    var overlayEnd=0L
}
