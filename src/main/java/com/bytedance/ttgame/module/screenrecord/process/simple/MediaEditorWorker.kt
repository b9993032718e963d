/*
 * Turns lists of simple video, background-music and sticker descriptions into one GMediaEditor
 * render job and reports the outcome through an IVECompileListener. The object's init block sends
 * the editor SDK's logging to Util.debugLog and routes native library loading through the loader
 * from Worker.initLibLoader. lightProcess checks and converts its inputs into G* clips, stickers
 * and effects using toGBaseEffectList, toGScaleType and toGTextAlignmentMode. It then creates an
 * editor, stores it with the task id in two shared fields, and starts processing. Those fields are
 * cleared by the success or error callback, and the editor also by a matching cancelMediaEditor.
 * assetInfoForType, getVideoInfo and ffmpegParseVideoInfo probe media files for size and duration.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import android.content.Context
import android.media.MediaMetadataRetriever
import com.bytedance.game.geditor.api.GMediaEditor
import com.bytedance.game.geditor.api.GScaleType
import com.bytedance.game.geditor.api.GTextAlignmentMode
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.api.effect.GGaussianBlurEffect
import com.bytedance.game.geditor.api.effect.GGrayEffect
import com.bytedance.game.geditor.api.effect.GRotationEffect
import com.bytedance.game.geditor.api.effect.GScaleEffect
import com.bytedance.game.geditor.api.effect.GTimePauseEffect
import com.bytedance.game.geditor.api.effect.GTimeSpeedEffect
import com.bytedance.game.geditor.api.effect.GTranslationEffect
import com.bytedance.game.geditor.api.effect.IBaseEffect
import com.bytedance.game.geditor.api.source.GAudioClip
import com.bytedance.game.geditor.api.source.visual.GBaseSticker
import com.bytedance.game.geditor.api.source.visual.GImageSticker
import com.bytedance.game.geditor.api.source.visual.GTextSticker
import com.bytedance.game.geditor.api.source.visual.GVideoClip
import com.bytedance.game.geditor.config.GMediaEditorConfig
import com.bytedance.game.geditor.config.ILogger
import com.bytedance.game.geditor.config.StringFilter
import com.bytedance.game.gffmpeg.FFmpegCmd
import com.bytedance.game.gffmpeg.GameFFmpegManager
import com.bytedance.game.gffmpeg.ILibraryLoader
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.VEVideoInfo
import com.bytedance.ttgame.module.screenrecord.api.ISimpleAnimation
import com.bytedance.ttgame.module.screenrecord.api.ISimpleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.SampleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleAssetInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleAssetType
import com.bytedance.ttgame.module.screenrecord.api.SimpleBGMInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleEffectType
import com.bytedance.ttgame.module.screenrecord.api.SimpleGaussianBlurFilterEffect
import com.bytedance.ttgame.module.screenrecord.api.SimpleGrayFilterEffect
import com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleRotationAnimation
import com.bytedance.ttgame.module.screenrecord.api.SimpleScaleAnimation
import com.bytedance.ttgame.module.screenrecord.api.SimpleTextInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleTimePauseEffect
import com.bytedance.ttgame.module.screenrecord.api.SimpleTimeSpeedScaleEffect
import com.bytedance.ttgame.module.screenrecord.api.SimpleTranslationAnimation
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo
import com.bytedance.ttgame.module.screenrecord.process.IVECompileListener
import com.bytedance.ttgame.module.screenrecord.process.Worker
import java.io.File
import java.io.IOException

/**
 * A Kotlin object, so there is a single instance whose fields are shared by every caller; the init
 * block runs once, on first access.
 */
object MediaEditorWorker {

    /**
     * Editor of the job most recently started by lightProcess; set to null on success, error or a
     * cancelMediaEditor call with the same task id.
     */
    var mGMediaEditor: GMediaEditor? = null

    /**
     * Task id of the job held in mGMediaEditor; cancelMediaEditor only cancels when its argument
     * equals this value.
     */
    var mCurrentSimpleTaskId: String? = null

    init {
        GMediaEditorConfig.FRAME_DEBUG = false
        // Every SDK log level goes to the same debug tag, and the SDK's own tag argument is
        // dropped.
        GMediaEditorConfig.logger = object : ILogger {
            override fun logVerbose(tag: String, msg: String, t: Throwable?) {
                Util.debugLog("screenrecord-debug-GameEditorSDK", msg, t)
            }

            override fun logDebug(tag: String, msg: String, t: Throwable?) {
                Util.debugLog("screenrecord-debug-GameEditorSDK", msg, t)
            }

            override fun logInfo(tag: String, msg: String, t: Throwable?) {
                Util.debugLog("screenrecord-debug-GameEditorSDK", msg, t)
            }

            override fun logWarn(tag: String, msg: String, t: Throwable?) {
                Util.debugLog("screenrecord-debug-GameEditorSDK", msg, t)
            }

            override fun logError(tag: String, msg: String, t: Throwable?) {
                Util.debugLog("screenrecord-debug-GameEditorSDK", msg, t)
            }
        }
        // When no loader is returned, neither GameFFmpegManager nor GMediaEditorConfig gets a
        // custom loader, so their own defaults stay in place.
        val libLoader = Worker.initLibLoader()
        Util.debugLog("MediaEditorWorker setLibLoader libLoader = $libLoader")
        if (libLoader != null) {
            // Any Throwable from loading is printed and turned into false instead of propagating,
            // so a failed load reaches the FFmpeg side as a plain "not loaded" result.
            GameFFmpegManager.setLibraryLoader(object : ILibraryLoader {
                override fun loadLibrary(libName: String?): Boolean {
                    return try {
                        libLoader.loadLibrary(libName)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        false
                    }
                }

            })
            // The editor config takes a StringFilter, and here isValid performs the load itself
            // through the same libLoader, returning false on any Throwable.
            GMediaEditorConfig.libLoader = object : StringFilter {
                override fun isValid(libName: String): Boolean {
                    return try {
                        libLoader.loadLibrary(libName)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        false
                    }
                }

            }
        }
    }

    /**
     * Returns dimensions and/or duration in seconds depending on the asset type; every failure
     * path returns SimpleAssetInfo(false) instead of throwing.
     */
    fun assetInfoForType(type: SimpleAssetType, path: String?): SimpleAssetInfo {
        // A null or empty path fails before any file is opened.
        if (path.isNullOrEmpty()) {
            return SimpleAssetInfo(false)
        }
        return when (type) {
            SimpleAssetType.GMReplayAssetTypeImage -> {
                // An image counts as valid only when both reported dimensions are positive.
                val size = Util.getPictureSize(path)
                if (size.first > 0 && size.second > 0) {
                    SimpleAssetInfo(size.first, size.second)
                } else {
                    SimpleAssetInfo(false)
                }
            }
            SimpleAssetType.GMReplayAssetTypeAudio -> {
                val mediaInfo = FFmpegCmd.parseMediaInfo(path, 0)
                if (mediaInfo != null && mediaInfo.durationUs > 0) {
                    // Microseconds become fractional seconds, e.g. 2,500,000 µs gives 2.5.
                    SimpleAssetInfo(mediaInfo.durationUs / 1E6)
                } else {
                    SimpleAssetInfo(false)
                }
            }
            SimpleAssetType.GMReplayAssetTypeVideo -> {
                val mediaInfo = FFmpegCmd.parseMediaInfo(path, 1)
                if (mediaInfo != null && mediaInfo.durationUs > 0 && mediaInfo.height > 0 && mediaInfo.width > 0) {
                    var width = mediaInfo.width
                    var height = mediaInfo.height
                    // Rotated streams report their stored size, so width and height are swapped to
                    // the displayed orientation: a 1920x1080 stream tagged 90 becomes 1080x1920.
                    if (mediaInfo.rotate == 90 || mediaInfo.rotate == 270) {
                        width = mediaInfo.height
                        height = mediaInfo.width
                    }
                    SimpleAssetInfo(width, height, mediaInfo.durationUs / 1E6)
                } else {
                    SimpleAssetInfo(false)
                }
            }
        }
    }

    /**
     * Reads duration, width and height through Android's MediaMetadataRetriever; returns null when
     * the file does not exist or any value cannot be read.
     */
    fun getVideoInfo(videoPath: String): VEVideoInfo? {
        return if (!File(videoPath).exists()) {
            null
        } else try {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(videoPath)
            // The !! throws when a value is absent and toInt throws on non-numeric text; both are
            // caught below and lead to null.
            val duration = mediaMetadataRetriever.extractMetadata(9)!!.toInt()
            val width = mediaMetadataRetriever.extractMetadata(18)!!.toInt()
            val height = mediaMetadataRetriever.extractMetadata(19)!!.toInt()
            VEVideoInfo(duration, width, height)
        } catch (e: Exception) {
            // The nested try only guards the logging call; the result is null either way.
            try {
                Util.debugLog("LightVideoEditorWorker getVideoInfo error", e)
            } catch (e1: Exception) {
                Util.debugLog("LightVideoEditorWorker getVideoInfo error", e1)
            }
            null
        }
    }

    /**
     * FFmpeg-based counterpart of getVideoInfo and the one lightProcess relies on; duration is
     * returned in whole milliseconds, so 3,456,789 µs becomes 3456 because the division truncates.
     */
    fun ffmpegParseVideoInfo(videoPath: String): VEVideoInfo? {
        return if (!File(videoPath).exists()) {
            null
        } else try {
            // A null parse result leaves the function directly with null.
            val mediaInfo = FFmpegCmd.parseMediaInfo(videoPath, 1) ?: return null
            var width = mediaInfo.width
            var height = mediaInfo.height
            if (mediaInfo.rotate == 90 || mediaInfo.rotate == 270) {
                width = mediaInfo.height
                height = mediaInfo.width
            }
            VEVideoInfo(
                (mediaInfo.durationUs / 1000).toInt(),
                width,
                height
            )
        } catch (e: Exception) {
            Util.debugLog("LightVideoEditorWorker ffmpegParseVideoInfo error", e)
            null
        }
    }

    /**
     * Validates and converts the inputs, then starts an asynchronous render; every outcome,
     * including validation failures, is delivered through clientListener.onCompileFinished with 0
     * for success.
     */
    @Throws(IOException::class)
    fun lightProcess(
        videoInfoList: List<SimpleVideoInfo>,
        bgmInfoList: List<SimpleBGMInfo>,
        stickerInfoList: List<ISimpleStickerInfo>,
        outputInfo: SimpleOutputInfo,
        outputPath: String,
        context: Context, taskId: String,
        clientListener: IVECompileListener
    ) {

        Util.debugLog("lightProcess() called with: videoInfoList = $videoInfoList, bgmInfoList = $bgmInfoList" +
                ", stickerInfoList = $stickerInfoList, outputInfo = $outputInfo, outputPath = $outputPath" +
                ", context = $context, taskId = $taskId, clientListener = $clientListener")

        // These start as the requested size and may be replaced by a source clip's size inside the
        // loop below.
        var outPutWidth = outputInfo.width
        var outPutHeight = outputInfo.height

        // Inner copies carry the mutable playTimeS and durationS fields filled in below.
        val innerVideoList: List<InnerSimpleVideoInfo> = videoInfoList.map { InnerSimpleVideoInfo(it) }

        val gVideoClipArray: ArrayList<GVideoClip> = ArrayList()
        // Running total of accepted clip durations, i.e. the timeline start of the next clip.
        var duration0S = 0.0
        innerVideoList.forEachIndexed { index, innerSimpleVideoInfo ->
            val videoFile = innerSimpleVideoInfo.filePath
            val videoInfo: VEVideoInfo?
            if (videoFile.isNullOrEmpty()) {
                clientListener.onCompileFinished(
                    1,
                    "videoInfoList contained a filePath that is empty !"
                )
                return
            } else {
                videoInfo = ffmpegParseVideoInfo(videoFile)
                if (videoInfo == null || videoInfo.duration <= 0) {
                    clientListener.onCompileFinished(
                        1,
                        "videoInfoList contained a filePath(${innerSimpleVideoInfo.filePath}) that is invaild !"
                    )
                    return
                }
            }
            // Only when either requested dimension is not positive is the size of the clip at
            // outputSizeIndex used; if that index matches no clip, the non-positive size goes to
            // the encoder unchanged.
            if ((outPutHeight <= 0 || outPutWidth <= 0) && index == outputInfo.outputSizeIndex) {
                outPutWidth = videoInfo.width
                outPutHeight = videoInfo.height
            }
            // Start time is the sum of earlier durations: clips of 5 s and 3 s put the third one
            // at 8 s.
            innerSimpleVideoInfo.playTimeS = duration0S
            val duration1S = videoInfo.duration / 1000.0
            // With trimDuration ≤ 0 the whole file is used; otherwise the trim length is clamped
            // to what remains after trimStartTime, e.g. a 10 s file with start 7 and trim 5 yields
            // 3 s.
            innerSimpleVideoInfo.durationS = innerSimpleVideoInfo.trimDuration.toDouble()
            if (innerSimpleVideoInfo.trimDuration <= 0) {
                innerSimpleVideoInfo.durationS = duration1S
            }
            if (innerSimpleVideoInfo.trimDuration > 0 && duration1S - innerSimpleVideoInfo.trimStartTime < innerSimpleVideoInfo.trimDuration) {
                innerSimpleVideoInfo.durationS = duration1S - innerSimpleVideoInfo.trimStartTime
            }
            duration0S += innerSimpleVideoInfo.durationS
            // The scale type is matched by enum name, so Kotlin's valueOf throws if GScaleType has
            // no constant of that name; the start offset is 0 whenever no trim is set, and spatial
            // effects are dropped for video clips while time effects stay.
            val gVideoClip = GVideoClip(
                innerSimpleVideoInfo.filePath!!,
                if (innerSimpleVideoInfo.trimDuration <= 0) 0f else innerSimpleVideoInfo.trimStartTime.toFloat(),
                innerSimpleVideoInfo.durationS.toFloat(),
                innerSimpleVideoInfo.volume,
                GScaleType.valueOf(innerSimpleVideoInfo.scaleType.name),
                toGBaseEffectList(
                    innerSimpleVideoInfo.effectList,
                    excludeSpatial = true,
                    excludeTime = false
                )
            )
            gVideoClipArray.add(gVideoClip)
        }
        val gAudioClipArray: ArrayList<GAudioClip> = ArrayList()
        // Each BGM entry must name a file and cover a valid range of video indexes with start ≤
        // end; with 3 clips, 0..2 passes and 0..3 aborts the whole call like the video checks.
        bgmInfoList.forEach {
            val audioFile = it.filePath
            if (!audioFile.isNullOrEmpty() && it.startVideoIndex <= it.endVideoIndex
                && it.startVideoIndex >= 0 && it.endVideoIndex < innerVideoList.size
            ) {
                val audioClip = GAudioClip(audioFile)
                audioClip.volume = it.volume
                audioClip.isLoop = it.isLoop
                audioClip.startVideoIndex = it.startVideoIndex
                audioClip.endVideoIndex = it.endVideoIndex
                gAudioClipArray.add(audioClip)
            } else {
                clientListener.onCompileFinished(1, "$it is invaild!")
                return
            }
        }
        val gStickerArray: ArrayList<GBaseSticker> = ArrayList()
        stickerInfoList.forEach {
            // Stickers keep scale, rotation and translation but drop pause and speed effects; gray
            // and blur filters are kept for both stickers and video clips.
            val gBaseEffectList: ArrayList<IBaseEffect> = toGBaseEffectList(
                it.effectList,
                excludeSpatial = false,
                excludeTime = true
            )
            var gBaseSticker: GBaseSticker? = null
            // Only image and text sticker infos are converted; any other implementation is skipped
            // without an error.
            if (it is SampleStickerInfo) {
                gBaseSticker = GImageSticker(
                    it.startTime, it.duration, it.imagePath, it.offsetX, it.offsetY,
                    it.imageWidth, it.imageHeight, toGScaleType(it.scaleType.ordinal)
                )
                gBaseSticker.angle = it.angle
                gBaseSticker.effectList = gBaseEffectList
            } else if (it is SimpleTextInfo) {
                gBaseSticker = GTextSticker(
                    it.startTime, it.duration, it.text, it.textSize, it.textColor, it.textWidth,
                    it.fontPath, it.offsetX, it.offsetY, toGTextAlignmentMode(it.textAlignmentModel.ordinal)
                )
                gBaseSticker.angle = it.angle
                gBaseSticker.effectList = gBaseEffectList
            }
            if (gBaseSticker != null) {
                gStickerArray.add(gBaseSticker)
            }
        }

        // Shared state is written only after every check has passed, and it overwrites whatever
        // job was stored before.
        mCurrentSimpleTaskId = taskId
        // A new editor is created and initialised with the context before any clip, audio or
        // sticker is added.
        mGMediaEditor = GMediaEditor().apply { init(context) }

        gVideoClipArray.forEach { gVideoClip -> mGMediaEditor?.addVideoClip(gVideoClip) }

        gAudioClipArray.forEach { gAudioClip -> mGMediaEditor?.addAudioClip(gAudioClip) }

        gStickerArray.forEach { gSticker -> mGMediaEditor?.addSticker(gSticker) }

        // The callback is registered before process is called, so progress and the final result
        // from this job reach clientListener.
        mGMediaEditor?.setCallback(object : GMediaEditor.VideoProcessorCallback {
            override fun onError(errCode: Int, errMsg: String, subErrCode: Int, subErrMsg: String) {
                // Clearing both fields on a terminal callback means a later cancelMediaEditor for
                // this task finds nothing to cancel.
                mCurrentSimpleTaskId = null
                mGMediaEditor = null
                clientListener.onCompileFinished(
                    errCode,
                    "code = $errCode, msg = $errMsg, subCode = $subErrCode, subMsg = $subErrMsg"
                )
            }

            override fun onProgress(progress: Float) {
                clientListener.onProgress(progress)
            }

            override fun onSuccess() {
                mCurrentSimpleTaskId = null
                mGMediaEditor = null
                clientListener.onCompileFinished(0, "success")
            }
        })

        // Encodes at the resolved output size with the requested bitrate and fps.
        mGMediaEditor?.process(
            outputPath, GVideoEncodeSetting(
                outPutWidth, outPutHeight,
                outputInfo.bitrate, outputInfo.fps, 0
            )
        )
    }

    /**
     * Maps by position 0 to 3; any other index falls back to TYPE_CENTER_CROP, so the caller's
     * enum order must match this table.
     */
    private fun toGScaleType(index: Int): GScaleType {
        return when (index) {
            0 -> GScaleType.TYPE_CENTER_CROP
            1 -> GScaleType.TYPE_CENTER_INSIDE
            2 -> GScaleType.TYPE_CENTER
            3 -> GScaleType.TYPE_FIT_XY
            else -> GScaleType.TYPE_CENTER_CROP
        }
    }

    /**
     * 0, 1 and 2 map to left, right and center; anything else falls back to left.
     */
    private fun toGTextAlignmentMode(index: Int): GTextAlignmentMode {
        return when (index) {
            0 -> GTextAlignmentMode.MODE_LEFT
            1 -> GTextAlignmentMode.MODE_RIGHT
            2 -> GTextAlignmentMode.MODE_CENTER
            else -> GTextAlignmentMode.MODE_LEFT
        }
    }

    /**
     * Keeps input order; excludeSpatial drops scale, rotation and translation, excludeTime drops
     * pause and speed, and gray and blur are always kept. Other effect types are ignored, and each
     * cast assumes the object's class matches its effectType, throwing ClassCastException
     * otherwise.
     */
    private fun toGBaseEffectList(
        list: List<ISimpleAnimation>, excludeSpatial: Boolean,
        excludeTime: Boolean
    ): ArrayList<IBaseEffect> {
        val result = ArrayList<IBaseEffect>()
        list.forEach {
            when (it.effectType) {
                SimpleEffectType.SCALE -> {
                    if (!excludeSpatial) {
                        val animation = it as SimpleScaleAnimation
                        result.add(
                            GScaleEffect(
                                animation.startTime,
                                animation.duration,
                                animation.scaleX,
                                animation.scaleY
                            )
                        )
                    }
                }
                SimpleEffectType.ROTATION -> {
                    if (!excludeSpatial) {
                        val animation = it as SimpleRotationAnimation
                        result.add(
                            GRotationEffect(
                                animation.startTime,
                                animation.duration,
                                animation.angle
                            )
                        )
                    }
                }
                SimpleEffectType.TRANSLATION -> {
                    if (!excludeSpatial) {
                        val animation = it as SimpleTranslationAnimation
                        result.add(
                            GTranslationEffect(
                                animation.startTime,
                                animation.duration,
                                animation.offsetX,
                                animation.offsetY
                            )
                        )
                    }
                }
                SimpleEffectType.TIME_PAUSE -> {
                    if (!excludeTime) {
                        val animation = it as SimpleTimePauseEffect
                        result.add(
                            GTimePauseEffect(
                                animation.startTime,
                                animation.duration
                            )
                        )
                    }
                }
                SimpleEffectType.TIME_SPEED -> {
                    if (!excludeTime) {
                        val animation = it as SimpleTimeSpeedScaleEffect
                        result.add(
                            GTimeSpeedEffect(
                                animation.startTime,
                                animation.duration,
                                animation.speedScale
                            )
                        )
                    }
                }
                SimpleEffectType.GRAY_FILTER -> {
                    val animation = it as SimpleGrayFilterEffect
                    result.add(
                        GGrayEffect(
                            animation.startTime,
                            animation.duration
                        )
                    )
                }
                SimpleEffectType.GAUSSIAN_BLUR -> {
                    val animation = it as SimpleGaussianBlurFilterEffect
                    result.add(
                        GGaussianBlurEffect(
                            animation.startTime,
                            animation.duration
                        )
                    )
                }
                else -> {
                }

            }

        }
        return result
    }

    /**
     * Cancels and drops the editor only when taskId matches the stored id; cancelCallback runs in
     * every case, including a mismatch or when nothing is running.
     */
    fun cancelMediaEditor(taskId: String, cancelCallback: () -> Unit) {
        Util.debugLog("cancelGameMediaEditor() called with: taskId = $taskId, mCurrentSimpleTaskId = $mCurrentSimpleTaskId")
        if (taskId == mCurrentSimpleTaskId) {
            mGMediaEditor?.cancel()
            mGMediaEditor = null
        }
        cancelCallback.invoke()
    }
}
