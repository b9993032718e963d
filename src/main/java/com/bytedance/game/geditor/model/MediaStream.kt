/*
 * Contract for a source that exposes audio and video formats and track indices, reports whether
 * each track exists, fills FrameData samples, and stops audio.
 */
package com.bytedance.game.geditor.model

import android.media.MediaFormat

interface MediaStream {
    fun getAudioFormat(): MediaFormat?
    fun getVideoFormat(): MediaFormat?

    fun getAudioTrackIndex(): Int
    fun getVideoTrackIndex(): Int

    fun hasAudioData(): Boolean
    fun hasVideoData(): Boolean

    fun feedAudio(buffer: FrameData): Boolean
    fun feedVideo(buffer: FrameData): Boolean

    fun stopAudio()
}
