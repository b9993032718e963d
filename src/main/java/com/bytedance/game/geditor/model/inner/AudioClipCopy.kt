package com.bytedance.game.geditor.model.inner

import com.bytedance.game.geditor.api.source.GAudioClip

/**
 * Copies the clip's start and end video indices into its own fields, so the overridden setters
 * change only this copy.
 */
class AudioClipCopy(clip: GAudioClip) : GAudioClip(clip.filePath, clip.playTime, clip.duration, clip.volume, clip.isLoop) {

    private var startIndex: Int = clip.startVideoIndex
    private var endIndex: Int = clip.endVideoIndex
    /**
     * Seconds into the file where this clip starts reading; copied from a copy, else 0.0 until a
     * caller sets it.
     */
    var speed:Double = (clip as? AudioClipCopy)?.speed ?: 0.0

    override var startVideoIndex: Int
        get() = startIndex
        set(startVideoIndex) {
            startIndex = startVideoIndex
        }

    override var endVideoIndex: Int
        get() = endIndex
        set(endVideoIndex) {
            endIndex = endVideoIndex
        }

}
