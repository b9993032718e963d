/*
 * Decodes a clip's video track with an asynchronous MediaCodec that renders onto a surface and
 * paces output through a SyncChannel. configure creates a dedicated handler thread, builds and
 * configures the codec there and waits for it, and start then runs the codec on that thread. Input
 * callbacks pull packets from the MediaStream until it has no video data and then queue one
 * end-of-stream buffer. Output callbacks drop bad or pre-trim frames, shift timestamps by the
 * trim-in point and render the rest. shutdown is guarded by a shared lock and flag and is reached
 * on end of stream, on a codec error or by the owner.
 */
package com.bytedance.game.geditor.decoder

import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.bytedance.game.geditor.EditorEngine
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.model.FrameData
import com.bytedance.game.geditor.model.MediaStream
import com.bytedance.game.geditor.model.ProcessorException
import com.bytedance.game.geditor.model.SyncChannel
import com.bytedance.game.geditor.model.inner.EditableVideoClip
import com.bytedance.game.geditor.util.EditorUtil
import java.util.concurrent.Semaphore
import kotlin.math.roundToLong

class MediaCodecVideoDecoder(
    mAVInputContext: MediaStream,
    mDecodeContext: SyncChannel,
    mEventHandler: EditorEngine.EditorHandler,
    mCurrentVideoClip: EditableVideoClip
): VideoDecoder {

    companion object {
        private const val TAG = "GVideoDecoder"
    }

    private val inputContext = mAVInputContext

    private val decodeContext = mDecodeContext

    private var codec: MediaCodec? = null

    private var handlerThread: HandlerThread? = null

    private var handler: Handler? = null

    /**
     * Set once under lock by shutdown; callbacks check it under the same lock, so no buffer is
     * queued or rendered on a stopped or released codec.
     */
    @Volatile private var isShutdown = false
    private val lock = Any()

    /**
     * Written on the decoder thread when codec setup fails, then read by configure after the
     * semaphore is acquired and thrown to the caller.
     */
    private var error: Throwable? = null

    private val eventHandler = mEventHandler

    private val videoClip = mCurrentVideoClip

    /**
     * One FrameData is reused for every input packet; its buffer is pointed at the codec's current
     * input buffer before each feed.
     */
    private var currentPacket: FrameData = FrameData()

    /**
     * trimIn is scaled by one million and rounded, so 1.5 becomes 1,500,000 microseconds.
     */
    private val trimInUs: Long = (videoClip.trimIn * 1000 * 1000).roundToLong()


    override fun configure(inputMediaFormat: MediaFormat, outputSurface: Surface) {
        EditorUtil.logDebug("$TAG init() called with: inputMediaFormat = $inputMediaFormat, outputSurface = $outputSurface, begin")
        val semaphore = Semaphore(0)
        handlerThread = HandlerThread("Decoder-Thread")
        // Exceptions escaping the decoder thread are reported through reportError, and releasing
        // the semaphore keeps a configure that is still waiting from blocking forever.
        handlerThread?.setUncaughtExceptionHandler { _, e ->
            e.printStackTrace()
            EditorUtil.logDebug("$TAG UncaughtExceptionHandler: ${EditorUtil.getStackTraceText(e)}", e)
            reportError(EditorUtil.getStackTraceText(e))
            semaphore.release()
        }
        handlerThread?.start()
        val thread = handlerThread!!
        handler = Handler(thread.looper)
        // setCallback comes before configure, as MediaCodec requires for asynchronous mode, and
        // both run on the decoder thread.
        handler!!.post {
            try {
                codec = createDecoderCodec(inputMediaFormat)
                codec?.setCallback(codecCallback)
                codec?.configure(inputMediaFormat, outputSurface, null, 0)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                error = ProcessorException(
                    3,
                    subCode = 2,
                    subMsg = "mediaFormat: $inputMediaFormat, crash: ${EditorUtil.getStackTraceText(
                        throwable
                    )}"
                )
            }
            semaphore.release()
        }
        // Wait until the codec has been set up on the decoder thread
        semaphore.acquire()
        val gEditorException = this.error
        if (gEditorException != null) {
            throw gEditorException
        }
        EditorUtil.logDebug("$TAG init() called with: inputMediaFormat = $inputMediaFormat, outputSurface = $outputSurface, end")
    }

    private fun createDecoderCodec(format: MediaFormat): MediaCodec {
        // The frame rate is removed while looking up a decoder and restored afterwards
        var frameRate: Int? = null
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE)
            format.setString(MediaFormat.KEY_FRAME_RATE, null)
        }
        var codecName = MediaCodecList(0).findDecoderForFormat(format)
        if (frameRate != null) {
            // Restores the same integer, so the format later passed to codec.configure still
            // carries the frame rate.
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        }
        // When the codec list finds no decoder, the name comes from EditorUtil.findEncoderName
        // with the MIME type and false; a null result there fails the null assertion on
        // createByCodecName.
        if (codecName.isNullOrEmpty()) {
            val mime = format.getString(MediaFormat.KEY_MIME)!!
            codecName = EditorUtil.findEncoderName(mime, false)
        }
        EditorUtil.logInfo("use decodeCodec name:$codecName")
        return MediaCodec.createByCodecName(codecName!!)
    }

    /**
     * Posts codec.start to the decoder thread, so it runs after the setup that configure posted;
     * if configure was never called, handler is null and nothing happens.
     */
    override fun start() {
        EditorUtil.logDebug("$TAG start() called")
        handler?.post {
            codec?.start()
        }
    }

    /**
     * Runs at most once, since the flag is checked and set under lock. The channel is cancelled
     * before the codec is stopped and released, and stop or release failures are only printed, so
     * the thread still quits. It can be called from codec callbacks that already hold the lock,
     * because synchronized is reentrant.
     */
    override fun shutdown() {
        EditorUtil.logDebug("$TAG shutdown() called")
        synchronized(lock) {
            if (!isShutdown) {
                isShutdown = true
                decodeContext.cancel()
                try {
                    codec?.stop()
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
                try {
                    codec?.release()
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
                codec = null
                handlerThread?.quit()
                handlerThread = null
            }
        }
    }

    /**
     * Shuts down first so that no further buffers are handled, then posts ERROR_DECODE with the
     * message to the event handler.
     */
    private fun reportError(errorMsg: String) {
        EditorUtil.logDebug("$TAG onError(), errorMsg: $errorMsg")
        shutdown()
        eventHandler.postError(ProcessorErrorCode.ERROR_DECODE, obj = errorMsg)
    }

    private val codecCallback = object : MediaCodec.Callback() {
        // Ensures the end-of-stream buffer is queued only once; after that, further input buffers
        // are left unqueued.
        @Volatile private var endOfStreamSent = false

        // Used only to log the last rendered, trim-shifted timestamp at end of stream.
        private var lastRenderPts = 0L

        // Set when two consecutive input packets both have pts 0; once it is set, every output
        // frame with pts 0 is dropped.
        private var hasHeadError = false

        private var isFirstFrame = true
        // Starts at -1, so a single leading packet at pts 0 does not set hasHeadError; input pts 0
        // then 0 sets it, while 0 then 33333 does not.
        private var lastPts: Long = -1
        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
            if (GMediaEditorConfig.FRAME_DEBUG) {
                EditorUtil.logDebug("$TAG onInputBufferAvailable: hasData = ${inputContext.hasVideoData()}")
            }
            synchronized(lock) {
                if (isShutdown) {
                    return@synchronized
                }
                if (inputContext.hasVideoData()) {
                    // A null buffer leaves this index unqueued.
                    val inputBuffer = codec.getInputBuffer(index) ?: return@synchronized
                    inputBuffer.clear()
                    currentPacket.buffer = inputBuffer
                    // feedVideo receives the cleared buffer, and the packet's bufferInfo is then
                    // read for the offset, size, timestamp and flags to queue.
                    inputContext.feedVideo(currentPacket)
                    val bufferInfo = currentPacket.bufferInfo
                    if (lastPts == 0L && bufferInfo.presentationTimeUs == 0L) {
                        hasHeadError = true
                    }
                    lastPts = bufferInfo.presentationTimeUs
                    if (GMediaEditorConfig.FRAME_DEBUG) {
                        EditorUtil.logDebug("$TAG readVideoPacket: BufferInfo(pts = ${bufferInfo.presentationTimeUs}, size = ${bufferInfo.size}, offset = ${bufferInfo.offset}, flag = ${bufferInfo.flags})")
                    }
                    codec.queueInputBuffer(
                        index,
                        bufferInfo.offset,
                        bufferInfo.size,
                        bufferInfo.presentationTimeUs,
                        bufferInfo.flags
                    )
                } else if (!endOfStreamSent) {
                    // Once the stream has no video data left, one empty buffer carries the
                    // end-of-stream flag.
                    EditorUtil.logInfo("$TAG send end_of_stream flag")
                    codec.queueInputBuffer(
                        index,
                        0,
                        0,
                        0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    )
                    endOfStreamSent = true
                }
            }
        }

        override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
            if (GMediaEditorConfig.FRAME_DEBUG) {
                EditorUtil.logDebug("$TAG onOutputBufferAvailable start index = $index , pts = ${info.presentationTimeUs}, size = ${info.size}")
            }
            // check END_OF_STREAM
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                EditorUtil.logDebug("DEBUG_CONCAT ${videoClip.label} decode end presentationTimeUs = ${info.presentationTimeUs}, lastRenderPTS = $lastRenderPts")
                // Reaching the end of the video also stops the stream's audio; the codec is then
                // released here unless shutdown has already run.
                inputContext.stopAudio()
                EditorUtil.logDebug("DEBUG_CONCAT ${videoClip.label} decode end before synchronized(mIsShutdown)")
                synchronized(lock) {
                    EditorUtil.logDebug("DEBUG_CONCAT ${videoClip.label} decode end after synchronized(mIsShutdown)")
                    if (!isShutdown) {
                        EditorUtil.logDebug("DEBUG_CONCAT ${videoClip.label}  decode end, need to shutdown")
                        decodeContext.cancel()
                        // The end-of-stream buffer is returned without rendering before shutdown
                        // stops the codec.
                        codec.releaseOutputBuffer(index, false)
                        shutdown()
                    }
                }
                return
            }
            // Once hasHeadError is set, frames at pts 0 are dropped before trimming is applied.
            if (info.presentationTimeUs == 0L && hasHeadError) {
                if (GMediaEditorConfig.FRAME_DEBUG) {
                    EditorUtil.logDebug("$TAG ${videoClip.label} drop a frame because hasHeadError, flag = ${info.flags}")
                }
                codec.releaseOutputBuffer(index, false)
                return
            }
            // Shift timestamps so the clip starts at its trim-in point; earlier frames are dropped
            info.presentationTimeUs -= trimInUs
            // With trimInUs at 2,000,000, a frame at 1,900,000 becomes -100,000 and is released
            // unrendered, while a frame at 2,033,000 becomes 33,000.
            if (info.presentationTimeUs < 0) {
                codec.releaseOutputBuffer(index, false)
                return
            }
            // Frame duration in microseconds, e.g. 1,000,000 / 30 gives 33,333; a frameRate of 0
            // gives infinity, which toLong turns into Long.MAX_VALUE.
            val frameInUs: Long = (1000000f / videoClip.frameRate).toLong()
            // The channel receives each frame's shifted pts and duration before the frame is
            // released to the surface, with isFirstFrame true only for the first frame that gets
            // this far.
            decodeContext.seek(isFirstFrame, info.presentationTimeUs, frameInUs)
            synchronized(lock) {
                if (!isShutdown) {
                    // Rendering happens only while the codec is live, since shutdown may have run
                    // on another thread during seek.
                    codec.releaseOutputBuffer(index, true)
                }
            }
            lastRenderPts = info.presentationTimeUs

            if (isFirstFrame) {
                isFirstFrame = false
            }
            if (GMediaEditorConfig.FRAME_DEBUG) {
                EditorUtil.logDebug("$TAG onOutputBufferAvailable end index = $index , pts = ${info.presentationTimeUs}")
            }
        }

        // Codec errors shut the decoder down and post ERROR_DECODE through reportError.
        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            EditorUtil.logError("$TAG MediaCodec.onError: " + EditorUtil.getStackTraceText(e), e)
            reportError(EditorUtil.getStackTraceText(e))
        }

        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
            EditorUtil.logDebug("$TAG MediaCodec.onOutputFormatChanged: $format")
        }
    }
}
