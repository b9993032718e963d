/*
 * Turns a video clip's time window into a MediaStream backed by a TrackExtractor. Every extractor
 * it creates is kept, so release closes them all, including one whose file had no video track.
 */
package com.bytedance.game.geditor.extractor

import com.bytedance.game.geditor.EditorEngine
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.model.MediaStream
import com.bytedance.game.geditor.model.MediaStreamImpl
import com.bytedance.game.geditor.model.ProcessorException
import com.bytedance.game.geditor.model.inner.EditableVideoClip
import kotlin.math.roundToLong

/**
 * Opens the sources of one video layer. Errors are thrown to the layer, which posts them to the
 * editor's handler.
 */
class ExtractorEngine(private val eventHandler: EditorEngine.EditorHandler) {
    private val extractors = ArrayList<TrackExtractor>()

    /**
     * The clip's video samples from its trim-in point for its duration, both in seconds.
     */
    fun extractVideo(clip: EditableVideoClip): MediaStream {
        // Seconds to microseconds, e.g. trimIn 1.5 and duration 2 give startUs 1_500_000 and endUs
        // 3_500_000.
        val startUs = (clip.trimIn * 1000 * 1000).roundToLong()
        // A duration of 0 or less gives endUs 0, which TrackExtractor reads as no end.
        val endUs = if (clip.duration > 0) startUs + (clip.duration * 1000 * 1000).roundToLong() else 0L
        val video = TrackExtractor(clip.filePath, "video/", startUs, endUs)
        // Added before the check, so the extractor is still released when the throw below ends
        // this call.
        extractors.add(video)
        if (video.trackIndex < 0) {
            throw ProcessorException(ProcessorErrorCode.ERROR_EXTRA, subMsg = "no video track in ${clip.filePath}")
        }
        return MediaStreamImpl().apply {
            videoExtractor = video
            videoMediaFormat = video.format
            videoIndex = video.trackIndex
        }
    }

    fun release() {
        extractors.forEach { it.release() }
        extractors.clear()
    }
}
