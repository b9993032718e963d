/*
 * Encodes frames drawn into an input Surface as H.264, using MediaCodec in asynchronous mode and
 * writing the output to the shared muxer. createSession builds and configures the codec on its own
 * HandlerThread, blocking the caller until that finishes, then creates the input surface and
 * returns a control session; start() must follow to begin encoding. Output callbacks add the video
 * track once the format is known and write each sample. On end-of-stream they write an empty final
 * sample, stop the track and tear the codec down. Errors from the codec or the encoder thread stop
 * everything and are posted as ERROR_ENCODE.
 */
package com.bytedance.game.geditor.encoder

import android.annotation.TargetApi
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.bytedance.game.geditor.EditorEngine
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.model.ControlCallback
import com.bytedance.game.geditor.model.ProcessorException
import com.bytedance.game.geditor.muxer.Muxer
import com.bytedance.game.geditor.util.EditorUtil
import java.nio.ByteBuffer
import java.util.concurrent.Semaphore

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class VideoEncoder(private val mMuxer: Muxer, private val mEventHandler: EditorEngine.EditorHandler) : Encoder {
    /**
     * Created from the configured codec in createSession; callers render frames into it.
     */
    private var inputSurface: Surface? = null
    private var codec: MediaCodec? = null
    /**
     * Only assigned in createSession, so it must not be read before that call.
     */
    private lateinit var session: ControlCallback
    /**
     * Owns the looper the codec was built on, which also runs posted parameter changes.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * Carries a codec creation failure from the encoder thread back to createSession's caller.
     */
    private var error: Throwable? = null

    override fun createSession(encodeSetting: GVideoEncodeSetting): ControlCallback {
        EditorUtil.logDebug("GVideoEncoder init() called with: encodeSetting = $encodeSetting begin")
        // Starts with no permits, so acquire() blocks until the posted task or the uncaught
        // handler releases one.
        val semaphore = Semaphore(0)
        handlerThread = HandlerThread("Encoder-Thread")
        handlerThread!!.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e ->
            e.printStackTrace()
            EditorUtil.logError("GVideoEncoder UncaughtExceptionHandler:", e)
            onError("TAG UncaughtExceptionHandler: ${EditorUtil.getStackTraceText(e)}")
            // Releases the waiting caller even when the thread dies, so a crash does not leave
            // createSession blocked.
            semaphore.release()
        }
        handlerThread!!.start()
        handler = Handler(handlerThread!!.looper)
        handler!!.post {
            try {
                // Building the codec on the encoder thread binds its asynchronous callbacks to
                // that thread's looper.
                codec = createCodec(encodeSetting, false)
            } catch (t: Throwable) {
                t.printStackTrace()
                error = ProcessorException(
                    4, subCode = 3,
                    subMsg = EditorUtil.getStackTraceText(t))
            }
            semaphore.release()
        }
        semaphore.acquire()
        // A creation failure is rethrown here, on the calling thread rather than the encoder
        // thread.
        if (error != null) {
            throw error!!
        }
        // The surface is taken after configure and before start, as MediaCodec requires.
        inputSurface = codec?.createInputSurface()

        session = object : ControlCallback {
            override fun onStart() {
                EditorUtil.logDebug("GVideoEncoder stop()")
                try {
                    // Ending surface input makes the codec drain its remaining frames and then
                    // emit an end-of-stream buffer, which the output callback uses to finish the
                    // track.
                    codec?.signalEndOfInputStream()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // If signalling fails, the codec is torn down directly, since no end-of-stream
                    // buffer will arrive.
                    stop()
                }

            }

            override fun onStop() {
                EditorUtil.logInfo("GVideoEncoder syncKeyFrame()")
                try {
                    // Posted to the encoder thread; a sync-frame request asks the codec to produce
                    // a key frame soon.
                    handler?.post {
                        codec?.let {
                            val params = Bundle()
                            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0)
                            it.setParameters(params)
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

            }
        }
        EditorUtil.logDebug("GVideoEncoder init() called with: encodeSetting = $encodeSetting end")
        return session
    }

    /**
     * Tries once with the requested bitrate mode. On any failure it releases the half-built codec
     * and retries with fallback=true, which omits KEY_BITRATE_MODE. A second failure is rethrown
     * with the format text attached, and createSession wraps it into a ProcessorException.
     */
    private fun createCodec(encodeSetting: GVideoEncodeSetting, fallback: Boolean): MediaCodec {
        var format: MediaFormat? = null
        var errorCodec: MediaCodec? = null
        try {
            format = createEncoderFormat(encodeSetting, fallback)
            errorCodec = createCodecByFormat(format!!)
            errorCodec.setCallback(callback)
            errorCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            return errorCodec
        } catch (e: Throwable) {
            e.printStackTrace()
            val ex = Throwable("encoderFormat: $format, message: ${e.message}", e)
            return if (fallback) {
                throw ex
            } else {
                EditorUtil.logInfo("video encoder error in the first configure, try to use fallback !", ex)
                errorCodec?.release()
                createCodec(encodeSetting, true)
            }
        }
    }

    override fun start() {
        EditorUtil.logDebug("GVideoEncoder start() called")
        codec?.start()
    }

    /**
     * Synchronized because stop can be reached from the session, the end-of-stream callback, the
     * error paths and the owner. Once codec and handlerThread are null, later calls do nothing
     * beyond logging.
     */
    @Synchronized
    override fun stop() {
        EditorUtil.logDebug("GVideoEncoder shutdown() called")

        // Stop and release are guarded separately, so a failing stop still lets release run.
        try {
            codec?.stop()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        try {
            codec?.release()
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        codec = null
        handlerThread?.quit()
        handlerThread = null
    }

    override fun getSurface(): Surface? {
        return inputSurface
    }

    /**
     * Stops the codec, stops the video track with true, then reports ERROR_ENCODE with code 0.
     */
    private fun onError(errorMsg: String) {
        EditorUtil.logDebug("GVideoEncoder onError(), errorMsg: $errorMsg")
        stop()
        mMuxer.stopVideoTrack(true)
        mEventHandler.postError(ProcessorErrorCode.ERROR_ENCODE, 0, errorMsg)
    }

    private var callback = object : MediaCodec.Callback() {
        // Input arrives through the surface, so no input buffers are filled here.
        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
            // empty
        }

        override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
            if (GMediaEditorConfig.FRAME_DEBUG) {
                EditorUtil.logDebug(
                    "GVideoEncoder onOutputBufferAvailable, info pts: " + info.presentationTimeUs +
                        ", flag: " + info.flags + ", size: " + info.size)
            }
            // Config output is not written as a sample.
            if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                codec.releaseOutputBuffer(index, false)
                return
            }
            val buffer: ByteBuffer? = codec.getOutputBuffer(index)
            buffer?.let {
                // An end-of-stream flag or an empty sample both end the track.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || info.size <= 0) {
                    buffer.clear()
                    // Rewrites the info as an empty end-of-stream sample before handing it to the
                    // muxer.
                    info.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    mMuxer.writeVideoData(buffer, info)
                    mMuxer.stopVideoTrack(false)
                    // The buffer is returned before stop() releases the codec, while the codec is
                    // still valid.
                    codec.releaseOutputBuffer(index, false)
                    stop()
                } else {
                    mMuxer.writeVideoData(buffer, info)
                    codec.releaseOutputBuffer(index, false)
                }
            } ?: let {
                // A null buffer is still returned, so its slot goes back to the codec.
                codec.releaseOutputBuffer(index, false)
            }
        }

        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            EditorUtil.logError("GVideoEncoder MediaCodec.onError: ${EditorUtil.getStackTraceText(e)}", e)
            onError("MediaCodec.onError: ${EditorUtil.getStackTraceText(e)}")
        }

        // Carries the codec's actual output format, which is what the muxer track is built from;
        // the audio side makes the same addTrack and startIfReady pair of calls.
        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
            EditorUtil.logDebug("GVideoEncoder MediaCodec.onOutputFormatChanged: $format")
            mMuxer.addVideoTrack(format)
            mMuxer.startIfReady()
        }
    }

    /**
     * Example: with fallback=false it sets bitrate mode, color format, bitrate, fps and I-frame
     * interval; with fallback=true it sets the same keys minus bitrate mode.
     */
    private fun createEncoderFormat(setting: GVideoEncodeSetting, fallback: Boolean): MediaFormat {
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, setting.width, setting.height)
        if (!fallback) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, setting.bitrateMode.toSystemBitrateMode())
        }
        // Surface color format makes the codec take input from createInputSurface rather than from
        // byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        format.setInteger(MediaFormat.KEY_BIT_RATE, setting.bitrate)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, setting.fps)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, setting.iFrameInterval)
        EditorUtil.logInfo("GVideoEncoder createEncoderFormat: $format")
        return format
    }

    private fun createCodecByFormat(encoderFormat: MediaFormat): MediaCodec {
        var tmpFps: Int? = null
        if (encoderFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            tmpFps = encoderFormat.getInteger(MediaFormat.KEY_FRAME_RATE)
            // the frame rate is hidden while looking up the encoder and restored afterwards
            encoderFormat.setString(MediaFormat.KEY_FRAME_RATE, null)
        }
        val mediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        var encoderName = mediaCodecList.findEncoderForFormat(encoderFormat)
        // The frame rate is restored so that configure() still receives it.
        if (tmpFps != null) {
            encoderFormat.setInteger(MediaFormat.KEY_FRAME_RATE, tmpFps)
        }
        // When the platform finds no match, the name comes from EditorUtil.findEncoderName. If
        // that is null too, the !! throws here and createCodec treats it as a failed attempt.
        if (encoderName.isNullOrEmpty()) {
            encoderName = EditorUtil.findEncoderName(encoderFormat.getString(MediaFormat.KEY_MIME)!!, true)
        }
        EditorUtil.logInfo("GVideoEncoder selected encodeCodec name: $encoderName")
        return MediaCodec.createByCodecName(encoderName!!)
    }

    companion object {
        private const val TAG = "GVideoEncoder"
    }

}
