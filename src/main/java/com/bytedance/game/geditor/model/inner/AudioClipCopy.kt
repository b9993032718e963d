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
     * Starts at 0.0 until a caller sets it.
     */
    var speed:Double = 0.0

    override fun getStartVideoIndex(): Int {
        return startIndex
    }

    override fun setStartVideoIndex(startVideoIndex: Int) {
        startIndex = startVideoIndex
    }

    override fun getEndVideoIndex(): Int {
        return endIndex
    }

    override fun setEndVideoIndex(endVideoIndex: Int) {
        endIndex = endVideoIndex
    }

}
