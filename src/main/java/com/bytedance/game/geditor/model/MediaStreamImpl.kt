/*
 * Backs MediaStream with mutable fields that a caller fills in: the two formats, the two track
 * indices and one TrackExtractor per track. Each presence or feed call forwards to the matching
 * extractor. When that extractor is null, the call returns false, so an unset track reads as
 * absent instead of throwing. Formats and indices are returned exactly as stored.
 */
package com.bytedance.game.geditor.model

import android.media.MediaFormat
import com.bytedance.game.geditor.extractor.TrackExtractor

internal class MediaStreamImpl : MediaStream {
    var audioMediaFormat: MediaFormat? = null
    var videoMediaFormat: MediaFormat? = null

    var audioExtractor: TrackExtractor? = null
    var videoExtractor: TrackExtractor? = null

    /**
     * Both indices default to 0, so an index that was never set looks the same as the first track.
     */
    var audioIndex: Int = 0
    var videoIndex: Int = 0

    override fun getAudioFormat(): MediaFormat? {
        return audioMediaFormat
    }

    override fun getVideoFormat(): MediaFormat? {
        return videoMediaFormat
    }

    override fun getAudioTrackIndex(): Int {
        return audioIndex
    }

    override fun getVideoTrackIndex(): Int {
        return videoIndex
    }

    override fun feedAudio(buffer: FrameData): Boolean {
        return audioExtractor?.readSample(buffer) ?: false
    }

    override fun feedVideo(buffer: FrameData): Boolean {
        return videoExtractor?.readSample(buffer) ?: false
    }

    override fun hasAudioData(): Boolean {
        return audioExtractor?.hasTrack() ?: false
    }

    override fun hasVideoData(): Boolean {
        return videoExtractor?.hasTrack() ?: false
    }

    override fun stopAudio() {
        audioExtractor?.release()
    }

}
