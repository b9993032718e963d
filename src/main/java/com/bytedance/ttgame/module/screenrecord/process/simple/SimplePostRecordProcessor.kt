/*
 * Runs a post-recording pipeline over a recorded video: it cuts segments, optionally muxes
 * injected audio into them, optionally concatenates them, and reports progress and a result to an
 * RxJava Observer. Each finished stage is recorded in processTask.mTaskHighlightStatus.
 * needProcess skips stages already reached and reuses the outputs cached in dataHolder, so a
 * repeated call resumes where an earlier run stopped. initDirs must run first, because every
 * output path is built from rootDir or resultDir. Progress grows by 0.5 after cutting and 0.4
 * after muxing, then is forced to 1. lightProcess is a separate path that hands its work to
 * MediaEditorProxy.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment

import androidx.annotation.Keep

import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProcessTask.TaskHighlightProcessStatus
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.process.FFmpegProxy

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

/**
 * Each instance holds the state of one task (dataHolder, progress), so a resumed run must use the
 * same instance to find its cached stage outputs.
 */
@Keep class SimplePostRecordProcessor(val app: Context, var userConfig: Config, var orgMp4Path: String,
                                      val firstTsUs: Long, val lastTsUs: Long, val processTask: IProcessTask) {
    @Keep companion object {
        const val TAG = "SimplePostRecordProcessor"
        private const val DOWNLOAD_DIR = "g_download"
        private const val VE_RESULT_DIR = "g_ve_result"
        /**
         * A single thread runs submitted jobs one at a time, in submission order.
         */
        val worker = Executors.newSingleThreadExecutor(object : ThreadFactory {
            override fun newThread(r: Runnable?): Thread {
                return Thread(null, r, "video-worker")
            }
        })
        const val ROOT_DIR = "post_record"
        const val CUT_DIR = "cut"
        const val LIGHT_PROCESS_OUTPUT_PREFIX = "light_process"
        const val MUXED_MP4_PREFIX = "muxed_screen_record"
        const val OUT_WAV_PREFIX = "out_wav"
        const val AUDIO_VIDEO_SS = "0:0:0.500"

        /**
         * These are null until initDirs runs; the processing methods build their output paths from
         * them.
         */
        var rootDir: File? = null
        var cutDir: File? = null
        var resultDir: File? = null

        /**
         * mkdir creates only the last directory level and its result is ignored, so an existing
         * directory is simply reused; parentDir must already exist.
         */
        fun initDirs(app: Context, parentDir: File) {
            rootDir = File(parentDir, ROOT_DIR)
            rootDir!!.mkdir()
            cutDir = (File(rootDir, CUT_DIR))
            cutDir!!.mkdir()
            resultDir = File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), VE_RESULT_DIR)
            resultDir!!.mkdir()
        }
    }

    /**
     * Caches each stage's outputs so a resumed run can skip that stage. isOffset stops offsets
     * being added twice, because CutInfo entries are changed in place. concatPath starts as "" and
     * is returned as the result when no concatenation runs.
     */
    data class DataHolder(var muxFile: File? = null,
                          var injectedAudio: String? = null,
                          var isOffset: Boolean = false,
                          var videoCutInfoList: List<CutInfo>? = null,
                          var audioCutInfoList: List<CutInfo>? = null,
                          var muxOutPathList: List<CutInfo>? = null,
                          var concatPath: String = "",
                          var needEncoderAudio: Boolean = false)

    val dataHolder: DataHolder = DataHolder()
    var progress: Float = 0f

    /**
     * Raises the recorded stage but never lowers it, then throws TaskProcessException if the task
     * has left the PROCESS state. The throw ends the Rx chain with onError, and the stage stays
     * recorded, so a later run skips it. With isHighlightProcess false, nothing is recorded or
     * checked.
     */
    private fun updateTaskHighlightStatus(taskHighLightStatus: TaskHighlightProcessStatus,
                                          isHighlightProcess: Boolean = true) {

        Util.debugLog("call updateTaskHighlightStatus(), "
                + "taskHighLightStatus = $taskHighLightStatus, "
                + "isHighlightProcess = $isHighlightProcess, "
                + "processTask.mTaskHighlightStatus = ${processTask.mTaskHighlightStatus}, "
                + "processTask.mProcessTaskAction = ${processTask.mTaskStatus}")

        if (!isHighlightProcess) {
            return
        }

        if (processTask.mTaskHighlightStatus < taskHighLightStatus) {
            processTask.mTaskHighlightStatus = taskHighLightStatus
        }

        if (processTask.mTaskStatus != IProcessTask.TaskStatus.PROCESS) {
            throw TaskProcessException(taskHighLightStatus)
        }
    }

    // True while the task has not yet reached the given stage
    fun needProcess(taskHighLightStatus: TaskHighlightProcessStatus,
                    isHighLightProcess: Boolean = true): Boolean {

        // If isHighLightProcess is false, this is always true and every stage runs. Example: when
        // the recorded stage is CUT_LIST, asking about MUX_LIST returns true only if MUX_LIST
        // orders after CUT_LIST.
        return if (!isHighLightProcess) {
            true
        } else processTask.mTaskHighlightStatus < taskHighLightStatus
    }

    /**
     * Clamps the sum at 1, so 0.5 after cutting plus 0.4 after muxing reports 0.9.
     */
    private fun appendProgress(cb: IProgressableInner?, delta: Float) {
        progress += delta
        if (progress >= 1f) {
            progress = 1f
        }
        cb?.onProgress(progress)
    }

    /**
     * Uses the same clamping as appendProgress.
     */
    private fun setProgress(cb: IProgressableInner?, value: Float) {
        progress = value
        if (progress >= 1f) {
            progress = 1f
        }
        cb?.onProgress(progress)
    }

    /**
     * Resets the value without notifying any callback.
     */
    private fun cleanProgress() {
        progress = 0f
    }

    /**
     * The output name holds the task id and the current time. The result emitted by
     * proxy.lightProcess becomes the third field of an InnerSampleResult with error code 0 and a
     * null path list. Neither the stage status nor the progress field is touched; progress goes to
     * progressCb through the proxy callback.
     */
    @SuppressLint("CheckResult")
    fun lightProcess(lightProcessInfo: LightProcessInfo,
                     subscriber: Observer<SimpleProcessTask.InnerSampleResult>,
                     progressCb: IProgressableInner) {
        val dstPath = File(resultDir,
                "${LIGHT_PROCESS_OUTPUT_PREFIX}_${processTask.mTaskId}_${System.currentTimeMillis()}.mp4").absolutePath
        Observable.just(1)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap {
                    val proxy = MediaEditorProxy(app)
                    proxy.callback = progressCb
                    proxy.lightProcess(ReplayManager.debug, processTask,
                            lightProcessInfo.videoInfoList,
                            lightProcessInfo.bgmInfoList,
                            lightProcessInfo.stickerInfoList,
                            lightProcessInfo.outputInfo,
                            dstPath)

                }
                .map { SimpleProcessTask.InnerSampleResult(WrapperGSDKError(0), null, it) }
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)

    }

    /**
     * Cancels by task id through a new proxy, not through the proxy instance that lightProcess
     * created.
     */
    fun cancelAddSticker() {
        MediaEditorProxy(app).cancelMediaEditor(processTask.mTaskId)
    }

    @SuppressLint("NewApi")
    fun processSimple(videoCutInfoList: List<CutInfo>,
                      audioCutInfoList: List<CutInfo>, needConcat: Boolean,
                      subscriber: Observer<SimpleProcessTask.InnerSampleResult>,
                      progressCb: IProgressableInner) {
        // 1. cut
        // 2. mux
        // 3. concat if need
        val muxMp4Path = File(rootDir, MUXED_MP4_PREFIX + "_" + System.currentTimeMillis().toString() + ".mkv").absolutePath

        // A configured audio path whose file is missing is turned into null, so the mux stage then
        // passes the video cuts through unchanged.
        var injectAudio = userConfig.getAudioPath()
        Util.debugLog("SimplePostRecordProcessor User inject audio path: $injectAudio")
        if (injectAudio != null && !File(injectAudio).exists()) {
            injectAudio = null
            Util.debugLog("SimplePostRecordProcessor Audio file does not exist")
        }
        dataHolder.injectedAudio = injectAudio
        val editor = FFmpegProxy(app)

        // Progress is reset only when no stage has been recorded yet; a resumed run keeps adding
        // to the earlier value.
        if (needProcess(TaskHighlightProcessStatus.IDLE)) {
            cleanProgress()
        }

        // Cutting and muxing run one after the other on Util.worker; the Int emitted by the cut
        // stage is ignored.
        Observable.just(1)
                .subscribeOn(Schedulers.from(Util.worker))
                .observeOn(Schedulers.from(Util.worker))
                .flatMap { _ ->
                    createCutListObservable(editor, videoCutInfoList, audioCutInfoList, progressCb)
                            .flatMap {
                                createMuxListObservable(editor, videoCutInfoList, audioCutInfoList, progressCb)
                            }
                }
                .flatMap {
                    // Without concatenation, or when it is already done, the cached concatPath is
                    // emitted instead: "" on a first run, or an earlier concat path on a resume.
                    if (needConcat && needProcess(TaskHighlightProcessStatus.CONCAT)) {
                        editor.concat(ReplayManager.debug, ArrayList(it),
                                File(resultDir, "con_${System.currentTimeMillis()}.mp4").absolutePath,
                                processTask)
                    } else {
                        Observable.just(dataHolder.concatPath)
                    }
                }
                .map {
                    // Caching the path lets a resumed run return it.
                    dataHolder.concatPath = it

                    if (progress != 1f) {
                        setProgress(progressCb, 1f)
                    }

                    // CONCAT is recorded even when no concatenation ran, which ends the pipeline;
                    // if the task has left PROCESS, the subscriber gets onError instead of a
                    // result.
                    updateTaskHighlightStatus(TaskHighlightProcessStatus.CONCAT)

                    // Intermediate files are kept only in debug mode. Mux outputs are deleted only
                    // after concatenation, because without concat they are the returned result;
                    // without a mux, the video cuts are those outputs.
                    if (!ReplayManager.debug) {
                        Util.saveDeleteFile(File(muxMp4Path))
                        dataHolder.audioCutInfoList?.forEach { Util.saveDeleteFile(File(it.outPath)) }
                        // !== compares references: the pass-through branch of the mux stage stores
                        // the very same list object as the video cuts.
                        if (needConcat || dataHolder.muxOutPathList !== dataHolder.videoCutInfoList) {
                            dataHolder.videoCutInfoList?.forEach { Util.saveDeleteFile(File(it.outPath)) }
                        }
                        if (needConcat) {
                            dataHolder.muxOutPathList?.forEach { Util.saveDeleteFile(File(it.outPath)) }
                        }
                    }

                    // The result carries error code 0, the mux output paths and the concat path.
                    val innerSampleResult = SimpleProcessTask.InnerSampleResult(WrapperGSDKError(0),
                            dataHolder.muxOutPathList?.map { it.outPath }?.toMutableList(),
                            it)

                    innerSampleResult
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    private fun createCutListObservable(proxy: FFmpegProxy,
                                        videoCutInfoList: List<CutInfo>, audioCutInfoList: List<CutInfo>, cb: IProgressableInner)
            : Observable<Int> {

        // On a resume, the cached video cut list is emitted instead of cutting again.
        val videoObservable: Observable<List<CutInfo>> = if (!needProcess(TaskHighlightProcessStatus.CUT_LIST)) {
            Observable.just(dataHolder.videoCutInfoList!!)
        } else {

            if (!dataHolder.isOffset) {
                // Each offset is divided by 1000 and added to both st and ed, so a video offset of
                // 250 moves a 1.0–3.0 segment to 1.25–3.25. The caller's CutInfo objects are
                // changed, because the ArrayList copies below share the same elements.
                val aOffset = userConfig.getAudioOffset() / 1000f
                val vOffset = userConfig.getVideoOffset() / 1000f
                videoCutInfoList.forEach {
                    it.st += vOffset
                    it.ed += vOffset
                }
                audioCutInfoList.forEach {
                    it.st += aOffset
                    it.ed += aOffset
                }
                dataHolder.isOffset = true
            }

            // The first codec argument is "aac" only when needEncoderAudio is set; injected audio
            // is passed only for a non-DEFAULT audio engine.
            proxy.cutVideo(ReplayManager.debug, orgMp4Path,
                    ArrayList(videoCutInfoList),
                    processTask,
                    if (dataHolder.needEncoderAudio) "aac" else "copy",
                    if (userConfig.getAudioEngineType() != AudioEngineType.DEFAULT) {
                        dataHolder.injectedAudio
                    } else {
                        null
                    },
                    ArrayList(audioCutInfoList),
                    "copy")
        }

        // needProcess is checked before the stage is recorded, so the 0.5 is added only when this
        // run did the cutting.
        return videoObservable.map {
            dataHolder.videoCutInfoList = videoCutInfoList

            if (userConfig.getAudioEngineType() != AudioEngineType.DEFAULT) {
                dataHolder.audioCutInfoList = audioCutInfoList
            }

            if (needProcess(TaskHighlightProcessStatus.CUT_LIST)) {
                appendProgress(cb, 0.5f)
            }

            updateTaskHighlightStatus(TaskHighlightProcessStatus.CUT_LIST)

            return@map 1
        }
    }

    private fun createMuxListObservable(proxy: FFmpegProxy,
                                         videoCutInfoList: List<CutInfo>, audioCutInfoList: List<CutInfo>, cb: IProgressableInner)
            : Observable<List<CutInfo>> {

        val muxObservable: Observable<List<CutInfo>> =

                if (!needProcess(TaskHighlightProcessStatus.MUX_LIST)) {
                    Observable.just(dataHolder.muxOutPathList)
                } else {

                    // Muxing happens only for a non-DEFAULT engine with an existing injected audio
                    // file. Output names use the current time plus the segment index, for example
                    // s_mux_1000 and s_mux_1001, so every segment gets its own file.
                    if (userConfig.getAudioEngineType() != AudioEngineType.DEFAULT && dataHolder.injectedAudio != null) {
                        val outInfoList = ArrayList<CutInfo>()
                        val longValue = System.currentTimeMillis()
                        for (i in videoCutInfoList.indices) {
                            outInfoList.add(CutInfo(0f, 0f,
                                    File(resultDir!!, "s_mux_${longValue + i}.mp4").absolutePath))
                        }

                        proxy.muxList(ReplayManager.debug, videoCutInfoList, audioCutInfoList,
                                outInfoList, processTask, "aac")
                    } else {
                        // Emits the video cut list object itself, and the cleanup step in
                        // processSimple relies on that identity.
                        Observable.just(videoCutInfoList)
                    }

                }

        // As in the cut stage, the 0.4 is added only when this run did the muxing, before MUX_LIST
        // is recorded.
        return muxObservable.map {
            if (needProcess(TaskHighlightProcessStatus.MUX_LIST)) {
                appendProgress(cb, 0.4f)
            }

            dataHolder.muxOutPathList = it

            // update process status to MUX
            updateTaskHighlightStatus(TaskHighlightProcessStatus.MUX_LIST)

            return@map it
        }

    }
}
