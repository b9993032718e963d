/*
 * Copies audio samples from a MediaStream straight into the muxer, without re-encoding, on a
 * dedicated worker thread. start() sizes one reusable FrameData buffer from the stream's audio
 * format. The thread then registers the audio track, waits for the muxer, and loops
 * feedAudio/writeAudioData until the stream runs dry or stop() raises the shutdown flag. When data
 * runs out, it writes an empty end-of-stream sample so the muxer sees the track end. Exceptions on
 * the worker thread are reported through the editor handler as ERROR_ENCODE.
 */
package com.bytedance.game.geditor.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import android.view.Surface
import com.bytedance.game.geditor.EditorEngine
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.model.ControlCallback
import com.bytedance.game.geditor.model.FrameData
import com.bytedance.game.geditor.model.MediaStream
import com.bytedance.game.geditor.muxer.Muxer
import com.bytedance.game.geditor.util.EditorUtil
import java.nio.ByteBuffer

class AudioDefaultEncoder(private val mAVInputContext: MediaStream, private val mMuxer: Muxer,
                          private val mEventHandler: EditorEngine.EditorHandler) : Encoder {
    /**
     * Set by stop() and checked once per loop pass, so a frame already being fed is still written
     * before the loop exits.
     */
    private var shutdown = false

    /**
     * Audio takes no encoder controls, so the returned session does nothing.
     */
    override fun createSession(encodeSetting: GVideoEncodeSetting): ControlCallback {
        return EmptyEncodeSession()
    }

    override fun start() {
        val audioFormat = mAVInputContext.getAudioFormat()
        val frame = FrameData()
        // One buffer is reused for every frame. It uses the format's max input size, or 1536000
        // bytes when that key is absent, and audioFormat must not be null here.
        frame.buffer = ByteBuffer.allocate(
            if (audioFormat!!.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) audioFormat.getInteger(
                MediaFormat.KEY_MAX_INPUT_SIZE) else 1536000)

        val encoderThread = Thread {
            mMuxer.addAudioTrack(audioFormat)
            mMuxer.startIfReady()
            // No sample is written until waitStarted returns.
            mMuxer.waitStarted()

            while (!shutdown) {
                if (mAVInputContext.hasAudioData()) {
                    mAVInputContext.feedAudio(frame)
                    mMuxer.writeAudioData(frame.buffer!!, frame.bufferInfo)
                } else {
                    frame.buffer!!.clear()
                    // Empty sample flagged end-of-stream, with offset, size and timestamp all 0.
                    frame.bufferInfo.set(
                        0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    mMuxer.writeAudioData(frame.buffer!!, frame.bufferInfo)
                    break
                }
            }
            release()
        }
        // Uncaught exceptions on the worker are logged and then passed to onError, which stops the
        // track and posts ERROR_ENCODE.
        encoderThread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e ->
            e.printStackTrace()
            EditorUtil.logDebug("AudioDefaultEncoder UncaughtExceptionHandler:", e)
            onError("AudioDefaultEncoder UncaughtExceptionHandler: ${EditorUtil.getStackTraceText(e)}")
        }
        encoderThread.start()
    }

    /**
     * Only raises the flag and stops the track; the worker thread finishes its current pass and
     * exits on its own.
     */
    override fun stop() {
        EditorUtil.logDebug("AudioDefaultEncoder shutdown()")
        shutdown = true
        mMuxer.stopAudioTrack()
    }

    private fun release() {
        EditorUtil.logDebug("AudioDefaultEncoder release()")
        mMuxer.stopAudioTrack()
    }

    private fun onError(errorMsg: String) {
        EditorUtil.logDebug("AudioDefaultEncoder onError(), errorMsg: $errorMsg")
        release()
        mEventHandler.postError(ProcessorErrorCode.ERROR_ENCODE, 0, errorMsg)
    }

    class EmptyEncodeSession : ControlCallback {
        override fun onStart() {}

        override fun onStop() {}
    }

    /**
     * Audio is fed from the stream, so there is no input surface.
     */
    override fun getSurface(): Surface? {
        return null
    }

    companion object {
        private const val TAG = "AudioDefaultEncoder"
    }
}
