/*
 * Captures the screen into an mp4 through a chain set up by start. An AVC encoder's input surface
 * backs a virtual display mirrored by the media projection, and a drain thread copies the encoded
 * output into a MediaMuxer. The muxer starts only when the encoder first announces its format.
 * stop signals end of stream, waits for the drain thread, then release tears everything down.
 * Failures go to errorCallback unless a stop is under way.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Application
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import androidx.annotation.RequiresApi

import com.bytedance.ttgame.module.screenrecord.RecordError
import com.bytedance.ttgame.module.screenrecord.Util

/**
 * Records the screen into one mp4: the media projection mirrors the screen onto a virtual display
 * whose surface is the encoder's input; a drain thread writes the encoded frames to the muxer. It
 * keeps the first and last frame times and each output format the encoder announced.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class ScreenRecorder(private val videoPath: String, private val errorCallback: ErrorCallback) {

    /**
     * Its methods may run on the drain thread, the recorder's handler thread, or the thread that
     * calls start or stop.
     */
    interface ErrorCallback {
        fun onFail(error: RecordError, errorMsg: String)

        fun onEvent(event: String, value1: Int, value2: Int, extra: String?)
    }

    /** Presentation time of the first frame written, µs; -1 before it. */
    @Volatile
    var firstTimeStampUs = -1L

    /** Presentation time of the latest frame written, µs. */
    @Volatile
    var lastTimeStampUs = -1L

    /** How often the encoder announced an output format; more than one means a broken track. */
    @Volatile
    var formatChangeCount = 0
    /**
     * Each announced output format, each followed by ';'.
     */
    val formatInfoSb = StringBuilder()

    private var codec: MediaCodec? = null
    private var inputSurface: Surface? = null
    private var muxer: MediaMuxer? = null
    /**
     * Set by the drain thread once the track is added. Encoded output arriving before that is
     * released without being written.
     */
    private var muxerStarted = false
    private var trackIndex = -1
    private var projection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var thread: HandlerThread? = null
    private var drainThread: Thread? = null

    /**
     * Set before any deliberate teardown, so the projection stop and encoder exceptions it causes
     * are not reported as failures.
     */
    @Volatile
    private var stopping = false

    private val projectionCallback = object : MediaProjection.Callback() {
        override fun onStop() {
            if (!stopping) {
                errorCallback.onFail(RecordError.DISPLAY_INTERRUPT_ERROR, "media projection stopped by the system")
            }
        }
    }

    /** 0 when recording began; -1 when the encoder, muxer or display could not be set up. */
    fun start(
        app: Application,
        codecName: String,
        format: MediaFormat,
        mediaProjection: MediaProjection,
        width: Int,
        height: Int,
        frameRate: Int
    ): Int {
        try {
            val encoder = MediaCodec.createByCodecName(codecName)
            codec = encoder
            // configure must come before createInputSurface, and the surface must exist before
            // start; the virtual display later draws into it.
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            inputSurface = encoder.createInputSurface()
            encoder.start()
            // Opening the muxer creates videoPath. It is not started here because no track format
            // is known yet.
            muxer = MediaMuxer(videoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            val handlerThread = HandlerThread("screen-recorder")
            handlerThread.start()
            thread = handlerThread
            // This thread runs the projection callback and the virtual display's callbacks, off
            // the caller's thread.
            val handler = Handler(handlerThread.looper)
            projection = mediaProjection
            mediaProjection.registerCallback(projectionCallback, handler)
            // AUTO_MIRROR makes the display show the default screen's content, scaled into width x
            // height, and renders it into the encoder surface.
            virtualDisplay = mediaProjection.createVirtualDisplay(
                "g-screen-record", width, height, app.resources.displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, inputSurface, null, handler
            )
            Util.debugLog("ScreenRecorder started: ${width}x$height@$frameRate, $codecName -> $videoPath")
            drainThread = Thread({ drain(encoder) }, "screen-recorder-drain").apply { start() }
            return 0
        } catch (e: Exception) {
            Util.errorLog("ScreenRecorder start failed", e)
            // Marks the teardown as deliberate, so the projection stop inside release is not
            // reported. release copes with the fields that were never set.
            stopping = true
            release()
            return -1
        }
    }

    private fun drain(encoder: MediaCodec) {
        val info = MediaCodec.BufferInfo()
        try {
            while (true) {
                // Waits at most 10,000 µs per call, so the loop wakes regularly even when no
                // frames arrive.
                val index = encoder.dequeueOutputBuffer(info, 10_000)
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val outputFormat = encoder.outputFormat
                    // Counted every time, including the normal first announcement. A started muxer
                    // cannot take a new track, so a later change is only reported as an event.
                    formatChangeCount++
                    formatInfoSb.append(outputFormat).append(';')
                    if (muxerStarted) {
                        errorCallback.onEvent("format_change", formatChangeCount, 1, outputFormat.toString())
                    } else {
                        // A MediaMuxer accepts tracks only before start, so the single video track
                        // comes from the first announced format.
                        trackIndex = muxer!!.addTrack(outputFormat)
                        muxer!!.start()
                        muxerStarted = true
                    }
                } else if (index >= 0) {
                    val data = encoder.getOutputBuffer(index)
                    // Codec-config buffers hold the stream setup already carried by the format
                    // given to addTrack, so they are not written as samples.
                    val isConfig = info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
                    if (!isConfig && info.size > 0 && muxerStarted && data != null) {
                        // Limiting the buffer to offset..offset+size makes the muxer write exactly
                        // this sample's bytes.
                        data.position(info.offset)
                        data.limit(info.offset + info.size)
                        muxer!!.writeSampleData(trackIndex, data, info)
                        if (firstTimeStampUs < 0) {
                            firstTimeStampUs = info.presentationTimeUs
                        }
                        lastTimeStampUs = info.presentationTimeUs
                    }
                    // Every dequeued buffer is released, whether written or not; otherwise the
                    // encoder runs out of output buffers.
                    encoder.releaseOutputBuffer(index, false)
                    // This flag follows signalEndOfInputStream in stop and ends the loop normally.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        return
                    }
                } else if (stopping && index == MediaCodec.INFO_TRY_AGAIN_LATER && Thread.interrupted()) {
                    return
                }
            }
        } catch (e: Exception) {
            if (!stopping) {
                errorCallback.onFail(RecordError.RECORD_ERROR, "encoder failed: ${Util.throwableToMsg(e)}")
            }
        }
    }

    /** Time recorded so far in ms: from the first frame to the latest one. */
    fun fetchRecordingTimestamp(): Long {
        // Example: a first frame at 1,000,000 µs and a latest frame at 4,500,000 µs give 3,500 ms.
        // Before any frame is written the result is 0.
        return if (firstTimeStampUs < 0) 0L else (lastTimeStampUs - firstTimeStampUs) / 1000
    }

    /** Ends the stream, waits for the last frames and closes the mp4. */
    fun stop() {
        stopping = true
        try {
            // A failure is only logged. The interrupt below then ends the drain loop instead.
            codec?.signalEndOfInputStream()
        } catch (e: Exception) {
            Util.debugLog("signalEndOfInputStream failed", e)
        }
        drainThread?.let {
            // Up to 3 s for the last frames, then an interrupt and up to 3 s more, so stop can
            // block for about 6 s.
            it.join(DRAIN_TIMEOUT_MS)
            if (it.isAlive) {
                it.interrupt()
                it.join(DRAIN_TIMEOUT_MS)
            }
        }
        release()
    }

    /**
     * Tears down from the display inward, so nothing more is drawn into the encoder surface. Each
     * field is nulled, so a second call does nothing.
     */
    private fun release() {
        virtualDisplay?.release()
        virtualDisplay = null
        projection?.let {
            it.unregisterCallback(projectionCallback)
            // Unregistering first keeps this stop from reaching projectionCallback.
            it.stop()
        }
        projection = null
        try {
            codec?.stop()
        } catch (e: Exception) {
            Util.debugLog("codec stop failed", e)
        }
        codec?.release()
        codec = null
        inputSurface?.release()
        inputSurface = null
        try {
            // MediaMuxer.stop is only valid after start, so it is skipped when no format ever
            // arrived.
            if (muxerStarted) {
                muxer?.stop()
            }
            muxer?.release()
        } catch (e: Exception) {
            // A muxer that fails to stop or release is reported as an event, not as a failure.
            errorCallback.onEvent("muxer_stop_error", 0, 2, Util.throwableToMsg(e))
        }
        muxer = null
        muxerStarted = false
        // quitSafely lets callbacks already queued on the handler thread finish first.
        thread?.quitSafely()
        thread = null
    }

    private companion object {
        const val DRAIN_TIMEOUT_MS = 3000L
    }
}
