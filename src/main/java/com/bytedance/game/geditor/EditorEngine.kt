/*
 * Runs a video export on a dedicated worker thread. start() normalises the clips and encode
 * settings and starts the audio mix, then wires a muxer, encoder and GL renderer that share one
 * EditorHandler for reporting. Every later event (progress, error, cancel, video done, audio mix
 * done) arrives as a Message on that handler and is applied in order on the worker thread. The
 * final mux of audio and video runs only after both the video-done and audio-done messages have
 * arrived, in either order. Results reach the caller's callback through CallbackDispatcher on the
 * main looper.
 */
package com.bytedance.game.geditor

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.bytedance.game.geditor.api.GBitrateMode
import com.bytedance.game.geditor.api.GMediaEditor
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.ProcessorErrorCode
import com.bytedance.game.geditor.api.effect.EffectType
import com.bytedance.game.geditor.api.effect.GTimePauseEffect
import com.bytedance.game.geditor.api.effect.GTimeSpeedEffect
import com.bytedance.game.geditor.api.effect.IBaseEffect
import com.bytedance.game.geditor.api.source.GAudioClip
import com.bytedance.game.geditor.decoder.DecodeSession
import com.bytedance.game.geditor.encoder.EncoderSwitcher
import com.bytedance.game.geditor.extractor.ExtractorEngine
import com.bytedance.game.geditor.ffmpeg.AudioEditorEngine
import com.bytedance.game.geditor.model.ControlCallback
import com.bytedance.game.geditor.model.ProcessorException
import com.bytedance.game.geditor.model.inner.AudioClipCopy
import com.bytedance.game.geditor.model.inner.EditableVideoClip
import com.bytedance.game.geditor.model.inner.StickerWrapper
import com.bytedance.game.geditor.muxer.MediaMuxerImpl
import com.bytedance.game.geditor.render.GLRenderEngine
import com.bytedance.game.geditor.util.EditorUtil
import com.bytedance.game.geditor.util.StorageManager2
import com.bytedance.game.gffmpeg.FFmpegCmd
import java.io.File
import java.io.IOException
import java.util.LinkedList
import kotlin.math.roundToLong

class EditorEngine {
    /**
     * Makes release() run its shutdown steps at most once, even when an error arrives after a
     * cancel.
     */
    private var released = false
    private lateinit var context: Context
    private lateinit var videoClipList: LinkedList<EditableVideoClip>
    private lateinit var stickerList: LinkedList<StickerWrapper>
    private lateinit var audioClipList: LinkedList<AudioClipCopy>
    private lateinit var muxer: MediaMuxerImpl
    private lateinit var decoder: DecodeSession
    private lateinit var encoder: EncoderSwitcher
    private lateinit var renderer: GLRenderEngine
    private lateinit var extractor: ExtractorEngine
    private lateinit var audioEditor: AudioEditorEngine
    /**
     * Set by MSG_SUCCESS. mixAudio() needs both this and hasAudioTrack, so the final mux waits for
     * whichever of the two messages comes second.
     */
    private var needsAudioMix = false
    private var hasAudioTrack = false
    /**
     * Output length in microseconds: all trimmed clip durations plus every clip's pause time and
     * speed adjustment. Set at the end of prepareClips().
     */
    private var totalDuration = 0L

    private var callbackDispatcher = CallbackDispatcher()
    private lateinit var eventHandler: EditorHandler

    private var outputPath = ""
    private var tempVideoPath = ""
    private var tempAudioPath = ""
    private lateinit var encodeSetting: GVideoEncodeSetting

    /**
     * handleMessage runs on the editor-thread looper, so engine state changes made here never run
     * concurrently with the setup Runnable posted by start().
     */
    class EditorHandler(private val mHandlerThread: HandlerThread, private val editorEngine: EditorEngine) :
        Handler(mHandlerThread.looper) {
        private var released = false

        /**
         * Quitting the looper drops any messages still queued, and the temp files are deleted
         * here. Success, error and cancel all end here, so intermediate files are removed on every
         * path that reaches quit().
         */
        @Synchronized
        fun quit() {
            if (!released) {
                released = true
                mHandlerThread.quit()
                StorageManager2.deleteFile(editorEngine.tempVideoPath)
                StorageManager2.deleteFile(editorEngine.tempAudioPath)
            }
        }

        @Synchronized
        fun postError(errorCode: Int, subCode: Int = 0, obj: String = "") {
            if (!released) obtainMessage(MSG_ERROR, errorCode, subCode, obj).sendToTarget()
        }

        @Synchronized
        fun postError(error: ProcessorException) {
            if (!released) obtainMessage(MSG_ERROR, error).sendToTarget()
        }

        @Synchronized
        fun postMessage(what: Int, obj: Any? = null) {
            if (!released) obtainMessage(what, obj).sendToTarget()
        }

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_ERROR -> {
                    EditorUtil.logDebug("Process Error: $msg")
                    // A posted ProcessorException is used as is. Otherwise one is built from arg1
                    // as errorCode, arg2 as subCode and obj as the message.
                    val error = msg.obj as? ProcessorException ?: ProcessorException(
                        errorCode = msg.arg1,
                        msg = msg.obj.toString(),
                        subCode = msg.arg2
                    )
                    editorEngine.callbackDispatcher.onError(error)
                    editorEngine.release()
                }
                MSG_PROGRESS -> {
                    EditorUtil.logDebug("update Progress: ${msg.obj}")
                    editorEngine.callbackDispatcher.onProgress(msg.obj as Float)
                }
                // Forces a final progress of 1 before onSuccess. This path calls quit() only, not
                // release(), so component shutdown is not run here.
                MSG_FINISH -> {
                    editorEngine.callbackDispatcher.onProgress(1f)
                    editorEngine.callbackDispatcher.onSuccess()
                    quit()
                }
                MSG_SUCCESS -> {
                    EditorUtil.logDebug("Process Success!")
                    editorEngine.needsAudioMix = true
                    editorEngine.mixAudio()
                }
                // Cancellation is reported to the caller as an onError with errorCode -1, not as a
                // separate callback.
                MSG_CANCEL -> {
                    EditorUtil.logDebug("Call Cancel: ${msg.obj}")
                    editorEngine.callbackDispatcher.onError(ProcessorException(-1))
                    editorEngine.release()
                }
                MSG_AUDIO_MIX_DONE -> {
                    EditorUtil.logDebug("ffmpeg audio mix success: ${msg.obj}")
                    editorEngine.hasAudioTrack = true
                    editorEngine.mixAudio()
                }
            }
        }
    }

    /**
     * Must be called before cancel(), because eventHandler is lateinit. Only the temp files and
     * thread are set up on the calling thread. Validation and pipeline setup run later on
     * editor-thread.
     */
    @Throws(IOException::class)
    fun start(
        appContext: Context,
        callback: GMediaEditor.VideoProcessorCallback?,
        videoClipMap: LinkedHashMap<Int, EditableVideoClip>,
        audioClipMap: LinkedHashMap<Int, AudioClipCopy>,
        stickerMap: LinkedHashMap<Int, StickerWrapper>,
        outputFile: String,
        encodeSetting: GVideoEncodeSetting
    ) {
        this.context = appContext
        callbackDispatcher.callback = callback
        // Callbacks are delivered on the main thread, whichever thread raised them.
        callbackDispatcher.handler = Handler(Looper.getMainLooper())
        videoClipList = LinkedList(videoClipMap.values.toList())
        stickerList = LinkedList(stickerMap.values.toList())
        audioClipList = LinkedList(audioClipMap.values.toList())

        outputPath = outputFile
        // The millisecond timestamp prefixes both temp names, so two starts in the same
        // millisecond would produce the same paths.
        val timeStamp = System.currentTimeMillis()
        // create temp file
        tempVideoPath =
            StorageManager2.createFile("${timeStamp}_temp_video.mp4").absolutePath
        tempAudioPath =
            StorageManager2.createFile("${timeStamp}_temp_audio.aac").absolutePath

        this.encodeSetting = encodeSetting
        // run in worker thread
        val thread = HandlerThread("editor-thread").apply { start() }
        eventHandler = EditorHandler(thread, this)
        // Because the looper handles this Runnable before any later message, a cancel() issued
        // during setup is processed only after setup returns.
        eventHandler.post(object : Runnable {
            override fun run() {
                // configuration check
                if (videoClipList.isEmpty()) {
                    eventHandler.postError(
                        ERROR_INVALID_PARAM,
                        obj = "process() called, but mVideoClipList.isEmpty() !"
                    )
                    return
                }
                if (encodeSetting.width <= 0) {
                    eventHandler.postError(
                        ERROR_INVALID_PARAM,
                        obj = "mEncodeSetting.width = ${encodeSetting.width}!"
                    )
                    return
                }
                if (encodeSetting.height <= 0) {
                    eventHandler.postError(
                        ERROR_INVALID_PARAM,
                        obj = "mEncodeSetting.height = ${encodeSetting.height}!"
                    )
                    return
                }
                // Handle default value
                if (encodeSetting.bitrate <= 0) {
                    encodeSetting.bitrate = encodeSetting.height * encodeSetting.width * 7
                    encodeSetting.bitrateMode = GBitrateMode.VBR
                }
                // Any fps outside 1..60 is replaced by 30.
                if (encodeSetting.fps <= 0 || encodeSetting.fps > 60) {
                    encodeSetting.fps = 30
                }
                if (encodeSetting.iFrameInterval <= 0) {
                    encodeSetting.iFrameInterval = 5
                }
                if (!prepareClips()) return
                // totalDuration is in microseconds. Dividing by 1000 gives milliseconds, for
                // example 12,500,000 becomes 12,500.
                audioEditor = AudioEditorEngine(
                    audioClipList.toList(),
                    totalDuration / 1000,
                    eventHandler
                )
                // The audio mix into tempAudioPath is started before the video pipeline.
                // Completion of each side is signalled by its own handler message.
                audioEditor.mixAudio(tempAudioPath)
                startMuxing()
            }
        })
    }

    fun cancel() {
        eventHandler.postMessage(MSG_CANCEL)
    }

    /**
     * Each component is stopped only if it was created, since a failure can occur before
     * startMuxing() has built all of them.
     */
    private fun release() {
        if (released) return
        released = true
        if (this::extractor.isInitialized) extractor.release()
        if (this::decoder.isInitialized) decoder.stopDecoding()
        if (this::renderer.isInitialized) renderer.release()
        if (this::encoder.isInitialized) encoder.stop()
        if (this::muxer.isInitialized) muxer.shutdown()
        eventHandler.quit()
    }

    /**
     * The order matters: the encoder is constructed with the muxer, and the renderer needs the
     * encoder's session and input surface. A failure at any step posts an error and stops before
     * the next step.
     */
    private fun startMuxing() {
        muxer = MediaMuxerImpl(eventHandler, totalDuration)
        try {
            muxer.prepare(tempVideoPath, false, true)
        } catch (t: Throwable) {
            t.printStackTrace()
            if (t is ProcessorException) {
                eventHandler.postError(t)
            } else {
                // Failures of muxer preparation that are not ProcessorException use error code 6.
                // Encoder failures below use 4.
                eventHandler.postError(
                    6,
                    obj = EditorUtil.getStackTraceText(t)
                )
            }
            return
        }
        encoder = EncoderSwitcher(muxer, eventHandler)
        val encodeSession: ControlCallback
        try {
            encodeSession = encoder.createSession(encodeSetting)
            encoder.start()
        } catch (t: Throwable) {
            t.printStackTrace()
            if (t is ProcessorException) {
                eventHandler.postError(t)
            } else {
                eventHandler.postError(
                    4, obj = EditorUtil.getStackTraceText(t)
                )
            }
            return
        }
        renderer = GLRenderEngine(encodeSession, eventHandler)
        renderer.configure(encodeSetting)
        // The renderer draws into the encoder's input surface. Its asynchronous errors default to
        // ERROR_EGL unless they are already a ProcessorException.
        renderer.start(encoder.getSurface()!!, videoClipList, stickerList, object :
            GLRenderEngine.ErrorListener {
            override fun onError(t: Throwable) {
                if (t is ProcessorException) {
                    eventHandler.postError(t)
                } else {
                    eventHandler.postError(ProcessorErrorCode.ERROR_EGL, obj = EditorUtil.getStackTraceText(t))
                }
            }
        })
    }

    /**
     * Works in microseconds for positions and in seconds for clip fields such as trimIn and
     * duration. Any failure posts an error and returns false, so start() stops before creating the
     * audio or video pipeline.
     */
    private fun prepareClips(): Boolean {
        var durationAcc = 0L
        // Running sums of earlier clips' fadeInTime (pause time) and fadeOutTime (speed
        // adjustment), which shift each later clip on the output timeline.
        var overlayStartAcc = 0L
        var overlayEndAcc = 0L
        // configuration every clip info
        try {
            for (clip in videoClipList) {
                val videoInfo = FFmpegCmd.parseMediaInfo(
                    clip.filePath,
                    1
                )
                if (videoInfo == null || videoInfo.durationUs <= 0) {
                    eventHandler.postError(
                        2,
                        obj = "videoPath: ${clip.filePath} is invalid!"
                    )
                    return false
                }

                clip.overlayStart = overlayStartAcc
                clip.overlayEnd = overlayEndAcc

                val srcVideoDuration = videoInfo.durationUs
                // 0 <= trimIn <= srcVideoDuration
                val trimInUs = (clip.trimIn * 1000 * 1000).roundToLong()
                    .let { if (it in 0..srcVideoDuration) it else 0L }
                clip.trimIn = trimInUs * 1f / (1000 * 1000)
                // 0 < clipDuration <= srcVideoDuration
                var clipDuration = (clip.duration * 1000 * 1000).toLong()
                    .let { if (it in 1..srcVideoDuration) it else srcVideoDuration }
                // 0 < trim + clipDuration <= srcVideoDuration
                clipDuration = (srcVideoDuration - trimInUs)
                    .let { if (it < clipDuration) it else clipDuration }
                clip.duration = clipDuration * 1f / (1000 * 1000)
                // Returns the total speed change in microseconds, which can be negative. It also
                // fills clip.speedEffects.
                clip.fadeOutTime = computeSpeedDuration(clip)
                // Adds each pause's length to fadeInTime.
                applyPauseEffects(clip)

                // The output start is the sum of earlier clips' trimmed durations, pauses and
                // speed adjustments.
                clip.sourceStart = clip.overlayStart + durationAcc + clip.overlayEnd
                // The output end adds this clip's own duration plus its pause and speed
                // extensions. For example, a clip starting at 10,000,000 µs that lasts 6 s with a
                // 2 s pause ends at 18,000,000 µs.
                val endPlayTime = (clip.sourceStart + clip.duration * 1000 * 1000).roundToLong() +
                        clip.fadeInTime + clip.fadeOutTime
                clip.sourceEnd = endPlayTime
                // A clip's own audio is extracted only without any TIME_SPEED effect, so
                // fadeOutTime is 0 whenever this branch runs.
                if (!hasSpeedEffect(clip) && clip.volume > 0) {
                    val audioInfo = FFmpegCmd.parseMediaInfo(
                        clip.filePath,
                        0
                    )
                    if (audioInfo != null && audioInfo.durationUs > 0) {
                        val audioClip = GAudioClip(
                            clip.filePath, (clip.sourceStart / 1e6),
                            ((clip.sourceEnd - clip.sourceStart) / 1e6), clip.volume, false
                        )
                        // speed holds the source offset in seconds, starting at the trim-in, as
                        // splitAudioClip expects.
                        val wholeAudio = AudioClipCopy(audioClip).apply { speed = clip.trimIn.toDouble() }
                        // New audio entries are appended to audioClipList, so they are also
                        // checked by the audio loop below.
                        audioClipList.addAll(splitAudioClip(wholeAudio, clip.pauseEffects))
                    }
                }
                val name = File(clip.filePath).name
                clip.label = name
                durationAcc += clipDuration
                overlayStartAcc += clip.fadeInTime
                overlayEndAcc += clip.fadeOutTime
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            EditorUtil.logError("parse mVideoClipList error: ", throwable)
            eventHandler.postError(
                ERROR_INVALID_PARAM,
                obj = "configClipList mVideoClipList error: ${EditorUtil.getStackTraceText(throwable)}"
            )
            return false
        }

        try {
            for (clip in audioClipList) {
                // An audio clip tied to video indices spans from the start clip's sourceStart to
                // the end clip's sourceEnd, converted to seconds. An index beyond the list throws
                // and is reported as ERROR_INVALID_PARAM.
                if (clip.startVideoIndex >= 0 && clip.endVideoIndex >= 0) {
                    val startVideoClip = videoClipList[clip.startVideoIndex]
                    val endVideoClip = videoClipList[clip.endVideoIndex]
                    val startPlayTime = (startVideoClip.sourceStart / 1e6)
                    val endPlayTime = endVideoClip.sourceEnd
                    val curPlayTime = startVideoClip.sourceStart
                    clip.playTime = startPlayTime
                    clip.duration = ((endPlayTime - curPlayTime) / 1e6)
                }
                val audioInfo = FFmpegCmd.parseMediaInfo(
                    clip.filePath,
                    0
                )
                if (audioInfo == null || audioInfo.durationUs <= 0) {
                    eventHandler.postError(ProcessorErrorCode.ERROR_EXTRA, obj = "$clip is invalid!")
                    return false
                }
                // A negative playTime is clamped to 0. A non-positive duration falls back to the
                // whole file's length.
                if (clip.playTime < 0) {
                    clip.playTime = 0.0
                }
                if (clip.duration <= 0) {
                    clip.duration = (audioInfo.durationUs / 1e6)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            EditorUtil.logError("parse mAudioClipList error:", e)
            eventHandler.postError(
                ERROR_INVALID_PARAM,
                obj = "configClipList mAudioClipList error: ${EditorUtil.getStackTraceText(e)}"
            )
            return false
        }

        for (wrapper in stickerList) {
            // Seconds become microseconds. A sticker with duration ≤ 0 stays visible until the
            // end, through Long.MAX_VALUE.
            wrapper.timeOffset = (wrapper.startTime * 1000.toFloat() * 1000).toLong()
            wrapper.endTime =
                if (wrapper.duration <= 0) {
                    Long.MAX_VALUE
                } else {
                    wrapper.timeOffset + (wrapper.duration * 1000 * 1000).toLong()
                }
            for (effect: IBaseEffect in wrapper.effectList) {
                if (effect.startTime < 0) {
                    effect.startTime = 0f
                }
                if (effect.duration < 0) {
                    effect.duration = 0f
                }
            }
        }
        // Because the pause and speed totals are added here, the muxer and audio editor see the
        // extended output length.
        totalDuration = durationAcc + overlayStartAcc + overlayEndAcc
        return true
    }

    private fun mixAudio() {
        // Only the call that finds both flags set performs the final mux into outputPath.
        if (hasAudioTrack && needsAudioMix) {
            audioEditor.muxAudioVideo(tempVideoPath, outputPath)
        }
    }

    private fun hasSpeedEffect(clip: EditableVideoClip): Boolean {
        // Any TIME_SPEED effect counts here, including those computeSpeedDuration later filters
        // out.
        return clip.effectList.find { it.effectType == EffectType.TIME_SPEED } != null
    }

    private fun computeSpeedDuration(clip: EditableVideoClip): Long {
        // Keeps positive-length speed effects that start inside the trimmed clip, sorted by start.
        clip.speedEffects = clip.effectList.filter {
            it.effectType == EffectType.TIME_SPEED && it.duration > 0 && it.startTime < clip.duration
        }.sortedBy { it.startTime }.map { it as GTimeSpeedEffect }.toMutableList()

        for (effect in clip.speedEffects) {
            // Each effect is clamped in place: scale ≤ 0 becomes 1, a negative start becomes 0,
            // and an end past the clip is trimmed to the clip's end.
            if (effect.speedScale <= 0.0) {
                effect.speedScale = 1.0
            }
            if (effect.startTime < 0) {
                effect.startTime = 0f
            }
            if (effect.startTime + effect.duration > clip.duration) {
                effect.duration = clip.duration - effect.startTime
            }
            // An effect whose start or end lies strictly inside another effect's span throws. The
            // exception surfaces in prepareClips.
            for (e2 in clip.speedEffects) {
                if (e2 != effect) {
                    val effectEndTime = effect.startTime + effect.duration
                    if (effect.startTime > e2.startTime &&
                        effect.startTime < e2.startTime + e2.duration ||
                        effectEndTime < e2.startTime + e2.duration &&
                        effectEndTime > e2.startTime
                    ) {
                        throw IllegalArgumentException(
                            "GTimeSpeedEffect can't overlap in time! " + clip.speedEffects
                        )
                    }
                }
            }
        }
        var sumDuration = 0L
        for (effect in clip.speedEffects) {
            // Each effect adds duration/scale − duration seconds, in µs. For example, 4 s at 2×
            // gives (2−4)·10⁶ = −2,000,000, and 2 s at 0.5× gives +2,000,000.
            sumDuration += ((effect.duration.toDouble() / effect.speedScale.toDouble() -
                    effect.duration.toDouble()) * 1000 * 1000).toLong()
        }
        return sumDuration
    }

    private fun applyPauseEffects(clip: EditableVideoClip) {
        // Pauses are sorted by start, and negative starts are clamped to 0 after sorting.
        clip.pauseEffects = clip.effectList.filter {
            it.effectType == EffectType.TIME_PAUSE && it.duration > 0
        }.sortedBy { it.startTime }.map { it as GTimePauseEffect }.toMutableList()
        for (idlEffect in clip.pauseEffects) {
            if (idlEffect.startTime < 0) {
                idlEffect.startTime = 0f
            }
        }
        for (pauseEffect in clip.pauseEffects) {
            // The pause lengths are added onto the existing fadeInTime value rather than replacing
            // it.
            clip.fadeInTime += (pauseEffect.duration * 1000 * 1000).toLong()
        }
    }

    /**
     * Times are in seconds. With no pauses the result is one copy of whole. `speed` is the source
     * offset, the clip's trim-in plus the pause start. Example: whole playTime 0, speed 0, duration
     * 12 (a 10 s clip with a 2 s pause at 3 s) gives one segment of 3 s at 0, then one of 7 s at
     * playTime 5 with speed 3.
     */
    private fun splitAudioClip(whole: AudioClipCopy, pauseEffects: List<GTimePauseEffect>): MutableList<AudioClipCopy> {
        val result = arrayListOf<AudioClipCopy>()
        var prevEi: IBaseEffect? = null
        // Holds the total length of the pauses already passed, which shifts each later segment's
        // playTime.
        var duration = 0.0
        // One segment before each pause effect, then one after the last pause
        for (pauseEi in pauseEffects) {
            val clip = AudioClipCopy(whole)
            if (prevEi == null) {
                clip.duration = pauseEi.startTime.toDouble()
            } else {
                duration += prevEi.duration.toDouble()
                clip.playTime = whole.playTime + prevEi.startTime + duration
                // The source offset moves to the previous pause's start, because the audio resumes
                // where it stopped.
                clip.speed += prevEi.startTime.toDouble()
                clip.duration = (pauseEi.startTime - prevEi.startTime).toDouble()
            }
            // Zero-length segments, such as a pause at 0 or two pauses at the same start, are
            // dropped. The final segment is always added.
            if (clip.duration > 0) result.add(clip)
            prevEi = pauseEi
        }
        val last = AudioClipCopy(whole)
        if (prevEi != null) {
            duration += prevEi.duration
            last.playTime = whole.playTime + prevEi.startTime + duration
            last.speed += prevEi.startTime.toDouble()
            // The last segment runs to the end of the whole clip, whose duration already includes
            // every pause.
            last.duration = whole.playTime + whole.duration - last.playTime
        }
        result.add(last)
        return result
    }

    /**
     * onError always sets finished, so later success or progress reports are suppressed. Only the
     * first error reaches the callback, and later ones are just logged.
     */
    private class CallbackDispatcher(
        var callback: GMediaEditor.VideoProcessorCallback? = null,
        var handler: Handler? = null
    ) {
        var finished: Boolean = false
        var reportFail: Boolean = true

        fun onError(e: ProcessorException) {
            finished = true
            if (reportFail) {
                handler?.post {
                    callback?.onError(e.errorCode, e.msg, e.subCode, e.subMsg)
                }
                reportFail = false
            } else {
                EditorUtil.logDebug("Processor fail again : $e")
            }
        }

        /**
         * onSuccess does not set finished, so an error after success would still be delivered.
         */
        fun onSuccess() {
            if (finished) return
            handler?.post { callback?.onSuccess() }
        }

        fun onProgress(progress: Float) {
            if (finished) return
            handler?.post { callback?.onProgress(progress) }
        }
    }

    companion object {
        /**
         * MSG_* values are Message.what codes. ERROR_INVALID_PARAM is an error code carried in
         * arg1, not a message type.
         */
        const val MSG_ERROR = -1
        const val ERROR_INVALID_PARAM = 1

        const val MSG_SUCCESS = 2
        const val MSG_PROGRESS = 3
        const val MSG_CANCEL = 4
        const val MSG_AUDIO_MIX_DONE = 5 // mix done
        const val MSG_FINISH = 6
    }
}
