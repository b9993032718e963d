/*
 * Wraps one MediaExtractor around a single track. The init block picks the track and seeks;
 * hasTrack tells whether more samples fall in the window; readSample copies one sample and
 * advances; release closes the extractor once. All three are synchronized, so release on another
 * thread waits for a read in progress.
 */
package com.bytedance.game.geditor.extractor

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import com.bytedance.game.geditor.model.FrameData

/**
 * Reads the samples of the first track whose MIME type starts with `mimePrefix` ("video/",
 * "audio/"), from the sync sample at or before `startUs` up to `endUs` (0: to the end).
 */
class TrackExtractor(path: String, mimePrefix: String, startUs: Long = 0L, private val endUs: Long = 0L) {
    private val extractor = MediaExtractor()
    private var released = false
    var trackIndex = -1
        private set
    var format: MediaFormat? = null
        private set

    init {
        // setDataSource throws on a path it can't open, so construction fails instead of returning
        // an extractor with trackIndex -1.
        extractor.setDataSource(path)
        for (i in 0 until extractor.trackCount) {
            val trackFormat = extractor.getTrackFormat(i)
            // A track without a MIME string is skipped by the null-safe comparison.
            if (trackFormat.getString(MediaFormat.KEY_MIME)?.startsWith(mimePrefix) == true) {
                trackIndex = i
                format = trackFormat
                break
            }
        }
        if (trackIndex >= 0) {
            extractor.selectTrack(trackIndex)
            if (startUs > 0) {
                // Landing on a sync sample lets decoding start there, so the samples between it
                // and startUs are read as well.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            }
        }
    }

    /**
     * True while a sample of the track is left inside the range.
     */
    @Synchronized
    fun hasTrack(): Boolean {
        // sampleTrackIndex is -1 once the extractor reaches the end; endUs is checked against the
        // upcoming sample's time, e.g. with endUs 3_500_000 the result is false once the next
        // sample lies past 3.5 s.
        return trackIndex >= 0 && !released && extractor.sampleTrackIndex >= 0 &&
                (endUs <= 0 || extractor.sampleTime <= endUs)
    }

    /**
     * Copies the next sample into `frame.buffer` and describes it in `frame.bufferInfo`. With no
     * sample left, the info is an empty end-of-stream one and the result false.
     */
    @Synchronized
    fun readSample(frame: FrameData): Boolean {
        // frame.buffer must be set; a released extractor is handled as end of stream.
        val size = if (released) -1 else extractor.readSampleData(frame.buffer!!, 0)
        if (size < 0) {
            frame.bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            return false
        }
        // Maps the extractor's sync flag onto the codec's key-frame flag for the decoder input.
        val flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
        // The time is read before advance, which moves on to the next sample.
        frame.bufferInfo.set(0, size, extractor.sampleTime, flags)
        extractor.advance()
        return true
    }

    @Synchronized
    fun release() {
        if (!released) {
            released = true
            extractor.release()
        }
    }
}
