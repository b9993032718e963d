/*
 * Runs the post-recording pipeline for one recorded file. process() fetches VESDK auth first in
 * client cut mode, treats the source file as the muxed video, and passes it through chained
 * flatMap steps. It then groups the cut list by cut mode and hands it to doClientEditor, which
 * edits locally, or doAIEditor, which uploads fragments, notifies the server and polls for
 * results. Stages share intermediate results through dataHolder and record themselves on
 * processTask's highlight status, and needProcess checks that status so a rerun skips finished
 * stages. The companion's directories must be set up by initDirs before cutDir is used.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.content.Context
import android.os.Environment

import androidx.annotation.Keep

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.GPM
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.LocalEditorInfo
import com.bytedance.ttgame.module.screenrecord.MuxedVideoInfo
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.ProgressResult
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.IProgressable
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerResult
import com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback
import com.bytedance.ttgame.module.screenrecord.api.VideoInfo
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.net.AiBuildInfo
import com.bytedance.ttgame.module.screenrecord.net.AiBuildInfoList
import com.bytedance.ttgame.module.screenrecord.net.FetchVCloudConfigResponseData
import com.bytedance.ttgame.module.screenrecord.net.JsonUtil
import com.bytedance.ttgame.module.screenrecord.net.UploadVideoUnit
import com.bytedance.ttgame.module.screenrecord.net.VESDKAuthParamResponseData
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observables.GroupedObservable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.jvm.internal.Ref

@Keep
class PostRecordProcessor {

    /**
     * Fraction of the work done. appendProgress and setProgress cap it at 1.0, while addProgress
     * only reports a capped sum and leaves this field unchanged.
     */
    var progress = 0F

    /**
     * Cutting reads the source path directly, and its extension decides whether cut audio is
     * re-encoded.
     */
    var orgMp4Path: String

    // 标记这个忙碌中的 D-task，方便退出 process
    val processTask: HighlightProcessTask

    /**
     * Microsecond timestamps. process() passes (lastTsUs - firstTsUs) / 1000 as a millisecond
     * span, so 1_000_000 to 31_000_000 gives 30_000.
     */
    val firstTsUs: Long
    val lastTsUs: Long

    /**
     * Supplies cut mode, injected audio path and audio/video offsets, and is given to VideoNet at
     * construction.
     */
    var userConfig: ProcessConfig

    val app: Context

    var cpJson: String?

    data class DataHolder(
            var orgMp4Path: String = "",
        // 合成后的文件
            var muxFile: File?,
        // 本地剪辑后产物
            var cutInfoList: List<CutInfo>?,

        // 云端剪辑后产物
            var remoteCutInfoList: List<CutInfo>?,

            var uploadId: String?,

            var vcloudConfig: FetchVCloudConfigResponseData?,

            var extra: String?,
            var aliasId: String? = "",
            var shareId: String?,
        // 本地剪辑模板信息(JSON)
            var processInfoList: String = "",
        // AI剪辑，服务器的queryId
            var queryId: String = "",
        // AI剪辑，服务器已处理好的视频数据
            var serverProcessDoneVideos: List<DownloadedVideo> = ArrayList(),

            var downloadedVideo: DownloadedVideo? = null,

            var concatPath: String? = null,
        // 关键时刻数据
            var keyMomentData: AiBuildInfoList? = null,

            var uploaderResults: Array<String>? = null,

            var vids: List<String> = ArrayList(),

            var injectedAudio: String? = null,

            var isOffset: Boolean = false,

            var audioCutInfoList: List<CutInfo>? = null,

            var needEncoderAudio: Boolean = false
    )

    /**
     * Built from the constructor's config. saveToServer builds its own VideoNet from the config it
     * is given instead.
     */
    val videoNet: VideoNet

    /**
     * Mutable state shared by every stage and by the helper functions passed to flatMap. A skipped
     * stage relies on the values an earlier run left here.
     */
    val dataHolder: DataHolder

    constructor(app: Context,
                userConfig: ProcessConfig,
                orgMp4Path: String,
                cpJson: String?,
                firstTsUs: Long,
                lastTsUs: Long,
                processTask: HighlightProcessTask ) {
        this.app = app
        this.userConfig = userConfig
        this.orgMp4Path = orgMp4Path
        this.cpJson = cpJson
        this.firstTsUs = firstTsUs
        this.lastTsUs = lastTsUs
        this.processTask = processTask

        // Reassigning userConfig later does not change the object handed to this VideoNet.
        videoNet = VideoNet(this.userConfig)
        // The positional arguments fill orgMp4Path, muxFile, cutInfoList, remoteCutInfoList,
        // uploadId, vcloudConfig, extra, aliasId, shareId and processInfoList in that order. All
        // later fields keep their defaults.
        dataHolder = DataHolder("", null, null, null, "", null, null, "", null, "")
    }

    /**
     * Companion state is static, so all processor instances share the directories, the cached auth
     * and the token callback.
     */
    @Keep
    companion object {
        // 截音视频流的时候 -ss 时间
        const val AUDIO_VIDEO_SS = "0:0:0.500"
        const val OUT_WAV_PREFIX = "out_wav"

        // cut audio and video
        const val CUT_DIR = "cut"
        // merge audio an video list
        const val MUXED_MP4_PREFIX = "muxed_screen_record"
        const val ROOT_DIR = "post_record"

        const val TAG = "PostRecordProcessor"

        // 下载文件夹
        private const val DOWNLOAD_DIR = "g_download"

        // 视频结果文件夹
        private const val VE_RESULT_DIR = "g_ve_result"

        /**
         * Null until initDirs runs. parseKeyMomentResponse and createMuxListObservable dereference
         * it with !!, so initDirs must be called first.
         */
        var rootDir: File? = null

        var cutDir: File? = null

        // 下载文件夹
        var downloadDir: File? = null

        // 视频结果文件夹
        var resultDir: File? = null

        /**
         * When this is non-null, initVESDK emits at once without any network request.
         */
        var sVESDKAuthParamResponseData: VESDKAuthParamResponseData? = null

        /**
         * Creates post_record and post_record/cut under parentDir, plus g_download and g_ve_result
         * under the app's external DCIM files directory. mkdir creates a single level and its
         * result is ignored, so parentDir must already exist.
         */
        fun initDirs(
            app: Context,
            parentDir: File
        ) {
            rootDir = File(parentDir, PostRecordProcessor.ROOT_DIR)
            rootDir!!.mkdir()
            cutDir = File(rootDir, PostRecordProcessor.CUT_DIR)
            cutDir!!.mkdir()
            downloadDir = File(
                app.getExternalFilesDir(Environment.DIRECTORY_DCIM),
                DOWNLOAD_DIR
            )
            downloadDir!!.mkdir()
            resultDir = File(
                app.getExternalFilesDir(Environment.DIRECTORY_DCIM),
                VE_RESULT_DIR
            )
            resultDir!!.mkdir()
        }

        /**
         * Invoked from getPostProcessGSDKError whenever a PostProcessException carries GSDK code
         * -122004.
         */
        var tokenInvalidCallback: TokenInvalidCallback? = null

        /**
         * Any other throwable, including null, maps to OTHER_ERROR.
         */
        fun getPostProcessErrorCode(e: Throwable?): Int {
            return if (e is PostProcessException) {
                e.error.toCode()
            } else {
                PostProcessError.OTHER_ERROR.toCode()
            }
        }

        /**
         * Returns -1 for anything that is not a PostProcessException.
         */
        fun getPostProcessReasonCode(e: Throwable?): Int {
            return if (e is PostProcessException) {
                e.reasonCode
            } else {
                -1
            }
        }

        /**
         * For other throwables it falls back to their message, and to an empty string when that
         * message or the throwable is null.
         */
        fun getPostProcessErrorMsg(e: Throwable?): String {
            return if (e is PostProcessException) {
                e.msg
            } else {
                e?.message ?: ""
            }
        }

        /**
         * This call has a side effect: every call on a -122004 error fires tokenInvalidCallback
         * again. Other throwables are wrapped as -129999, with the text "cause: null" when e is
         * null.
         */
        fun getPostProcessGSDKError(e: Throwable?): GSDKError {
            return if (e is PostProcessException) {
                if (e.gsdkError.code == -122004) {
                    tokenInvalidCallback?.onInvalid(e.gsdkError.extraErrorCode, e.gsdkError.additionalInfo ?: "")
                }
                e.gsdkError
            } else {
                WrapperGSDKError(-129999, additionalInfo = "cause: ${e?.message}")
            }
        }

    }

    /**
     * Uses the videoNet parameter rather than the field. The fetched auth response is mapped
     * through PostRecordProcessorInitVESDK1.
     */
    fun initVESDK(videoNet: VideoNet): Observable<Int> {
        return if (sVESDKAuthParamResponseData != null) {
            Observable.just(1)
        } else {
            videoNet
                .getVESDKAuthParam()
                .flatMap(PostRecordProcessorInitVESDK1)
        }
    }

    /**
     * Delivers its result on the main thread from whichever editor branch handles the cut mode. An
     * error from any earlier stage reaches the subscriber through ProcessErrorConsumer.
     */
    fun process(subscriber: SingleObserver<List<DownloadedVideo>>,
                callback: IProgressableInner) {
        dataHolder.injectedAudio = userConfig.audioPath
        dataHolder.orgMp4Path = orgMp4Path
        // The check ignores case, so "rec.MP4" keeps audio as "copy" while "rec.mkv" makes
        // createCutListObservable encode cut audio with "aac".
        dataHolder.needEncoderAudio = if (!orgMp4Path.endsWith("mp4", true)) true else false

        Util.debugLog("User inject audio path: ${dataHolder.injectedAudio}")
        // An injected audio path that does not exist is dropped, so later cutting never receives
        // it.
        if (dataHolder.injectedAudio != null && !File(dataHolder.injectedAudio!!).exists()) {
            dataHolder.injectedAudio = null
            Util.debugWarning("Audio file does not exist")
        }

        // One FFmpegProxy is shared by the cut and mux steps that follow.
        val proxy = FFmpegProxy(app)

        // Resets progress only when processTask's status orders below IDLE. Otherwise the value
        // from an earlier run is kept.
        if (this.needProcess(IProcessTask.TaskHighlightProcessStatus.IDLE)) {
            cleanProgress()
        }
        val videoObservable = Observable.just(File(orgMp4Path))
        (if (userConfig.cutMode == CutMode.CLIENT) {
            initVESDK(videoNet)
        } else {
            Observable.just(1)
        })
            .subscribeOn(Schedulers.from(Util.worker))
            .observeOn(Schedulers.from(Util.worker))
            .flatMap { videoObservable }
            .map { videoFile ->
                if (needProcess(IProcessTask.TaskHighlightProcessStatus.MUX)) {
                    // The 0.1 is added only while MUX has not been recorded, so a rerun past MUX
                    // does not count it twice.
                    appendProgress(callback, 0.1F)
                }
                // The source file is stored as the mux result unchanged; no mux operation runs
                // here.
                dataHolder.muxFile = videoFile
                // Throws TaskProcessException once the task has left PROCESS, which ends the chain
                // through the error consumer.
                updateTaskHighlightStatus(IProcessTask.TaskHighlightProcessStatus.MUX)
                Pair(videoFile, MuxedVideoInfo(firstTsUs, (lastTsUs - firstTsUs) / 1_000))
            }
            .flatMap(PostRecordProcessorProcessDisposable3(this))
            .flatMap(PostRecordProcessorProcessDisposable4(this, proxy, callback))
            .flatMap(ProcessCutFunction<Any, Any>(this, callback, proxy))
            .groupBy {
                // The mode is read when each item is emitted, so all items fall under one key
                // unless userConfig changes during the run.
                userConfig.cutMode
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ groupV ->
                when (groupV.key) {
                    // AI and COLLECTION share the server path. For any other key, including null,
                    // the group is never subscribed, so the subscriber gets no success result from
                    // it.
                    CutMode.AI,
                    CutMode.COLLECTION -> {
                        doAIEditor(groupV, subscriber, callback)
                    }
                    CutMode.CLIENT -> {
                        doClientEditor(groupV, subscriber, callback)
                    }
                    else -> Unit
                }
            }, ProcessErrorConsumer<Any>(subscriber))
    }

    /**
     * The first usable response wins: the method returns early if the stored data already has key
     * moments or a collection for this mode. In client mode each template JSON becomes a
     * LocalEditorInfo carrying its width and height, and the list is stored as processInfoList. A
     * parse failure is only logged, and the patterns are still used.
     */
    internal fun parseKeyMomentResponse(data: AiBuildInfoList, fileExtension: String) {
        // 已有关键时刻或集锦数据时不再覆盖
        dataHolder.keyMomentData?.let {
            if (HighlightProcessTask.hasKeyMoment(it, userConfig.cutMode!!)) {
                return
            }
            if (HighlightProcessTask.hasCollection(it, userConfig.cutMode!!)) {
                return
            }
        }
        dataHolder.keyMomentData = data
        dataHolder.extra = data.extra
        val patterns: List<AiBuildInfo> = if (userConfig.cutMode == CutMode.CLIENT) {
            try {
                val templateList = mutableListOf<LocalEditorInfo>()
                val gson = JsonUtil.gson
                data.templateInfoInfoList.forEach {
                    templateList.add(gson.fromJson(it.template, LocalEditorInfo::class.java).apply {
                        width = it.width
                        height = it.height
                    })
                }
                dataHolder.processInfoList = gson.toJson(templateList)
            } catch (e: Exception) {
                e.printStackTrace()
                Util.debugLog("Gson().toJson(data.templates) error !", e)
            }
            data.patterns
        } else {
            // COLLECTION mode reads remoteList; any other non-client mode reads buildInfoList.
            if (userConfig.cutMode == CutMode.COLLECTION) data.remoteList else data.buildInfoList
        }
        // distinctBy keeps the first entry for each name and numbers entries after removing
        // duplicates. For example, names [a, b, a] yield 0_<ms>.<ext> and 1_<ms>.<ext>.
        dataHolder.cutInfoList = patterns.distinctBy { it.name }.mapIndexed { index, info ->
            CutInfo(info.startTm, info.endTm,
                File(cutDir!!, "${index}_${System.currentTimeMillis()}.${fileExtension}").absolutePath,
                uniqueName = info.name)
        }
        // Mirrors the video list one to one by index and uniqueName with .wav outputs, so
        // createCutListObservable can shift each list by its own offset.
        dataHolder.audioCutInfoList = dataHolder.cutInfoList!!.mapIndexed { index, info ->
            CutInfo(info.st, info.ed,
                File(cutDir!!, "${index}_audio_${System.currentTimeMillis()}.wav").absolutePath,
                uniqueName = info.uniqueName)
        }
        if (userConfig.cutMode == CutMode.CLIENT) {
            // Registers the client video under aliasId, which must be non-null here because of the
            // !!.
            HighlightManager.clientVideoInfoMap[data.aliasId!!] = HighlightManager.VideoItem(VideoInfo().apply {
                aID = data.aliasId
                shareId = data.shareId
                createTime = System.currentTimeMillis()
                isShared = false
                taskId = processTask.getTaskId()
                editStatus = 1
                editType = 1
                editMode = 3
                status = 2
                storageState = 1
            }, userConfig.cutMode == CutMode.CLIENT)
        }
        dataHolder.aliasId = data.aliasId
        dataHolder.shareId = data.shareId
    }

    private fun cleanProgress() {
        progress = 0F
    }

    // step 6
    private fun doClientEditor(groupV: GroupedObservable<CutMode?, List<CutInfo>>,
                               subscriber: SingleObserver<List<DownloadedVideo>>,
                               callback: IProgressableInner) {
        // 客户端剪辑
        val vesdkProxy = VESDKProxyBridge(app)
        // Editor resources are downloaded on the io scheduler and VESDK runs back on Util.worker.
        // toList gathers every edited video into the single list the subscriber receives.
        groupV.observeOn(Schedulers.io())
            .flatMap(DownloadEditorResFunction(this, callback))
            .observeOn(Schedulers.from(Util.worker))
            .flatMap(VESDKProcessFunction(this, vesdkProxy, callback))
            .map {
                // Finalizes only when LOCAL_EDITOR has not been recorded yet; otherwise the video
                // passes through untouched.
                if (this.needProcess(IProcessTask.TaskHighlightProcessStatus.LOCAL_EDITOR)) {
                    dataHolder.downloadedVideo = it
                    this.setProgress(callback, 1.0F)
                    Util.debugLog("vesize: ${File(it.localPath).length()}")
                    vesdkProxy?.setProgressCallback(null)
                    HighlightManager.videoProgressMap[dataHolder.aliasId]?.progress = 1.0F

                    // Byte length of the edited output, kept in the field declared at the end of
                    // the class.
                    localEditorVideoSize = File(it.localPath).length()

                    // Both apply blocks act on the same VideoInfo, setting its localPath and then
                    // status 100.
                    HighlightManager.clientVideoInfoMap[dataHolder.aliasId]?.info?.apply {
                        localPath = it.localPath
                    }?.apply {
                        status = 100
                    }
                    processTask.mTaskHighlightStatus = IProcessTask.TaskHighlightProcessStatus.LOCAL_EDITOR
                    // 本地剪辑某一个视频在变成 PROCESS_SUCCESS 的状态的时候判断如果是最后一个视频，整个流程完成
                    if (!HighlightManager.hasNextHighlightTask()) {
                        GPM.gpmQualityCollect("gpm_collect_gsdk_replay_process", 2)
                    }
                    // Cut fragments are deleted unless debug mode keeps them for inspection.
                    if (!ReplayManager.debug) {
                        for(c in dataHolder.cutInfoList ?: emptyList()) {
                            Util.saveDeleteFile(File(c.outPath))
                        }
                    }
                    HighlightManager.executeNextHighlightTask()
                }
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .toList()
            .subscribe(subscriber)
    }

    /**
     * Raises the task status but never lowers it, so a request for an earlier stage leaves it
     * unchanged. The PROCESS check runs after raising, so progress made before a cancellation is
     * still recorded when the exception is thrown.
     */
    internal fun updateTaskHighlightStatus(status: IProcessTask.TaskHighlightProcessStatus) {
        Util.debugLog("call updateTaskHighlightStatus(), taskHighLightStatus = $status, " +
            "processTask.mTaskHighlightStatus = ${processTask.mTaskHighlightStatus}" +
            ", processTask.mProcessTaskAction = ${processTask.mTaskStatus}")
        if (processTask.mTaskHighlightStatus < status) {
            processTask.mTaskHighlightStatus = status
        }
        if (processTask.mTaskStatus != IProcessTask.TaskStatus.PROCESS) {
            throw TaskProcessException(status)
        }
    }

    /**
     * True while the stage sits strictly above the recorded status. For example, with the task at
     * MUX, needProcess(MUX) is false. doPlan = false forces true.
     */
    fun needProcess(taskHighLightStatus: IProcessTask.TaskHighlightProcessStatus, doPlan: Boolean = true): Boolean {
        if (!doPlan) return true
        return processTask.mTaskHighlightStatus < taskHighLightStatus
    }

    /**
     * Accumulates and caps the value; for example, 0.95 plus 0.1 reports 1.0.
     */
    internal fun appendProgress(callback: IProgressableInner?, value: Float) {
        progress += value
        if (progress >= 1.0F) {
            progress = 1.0F
        }
        callback?.onProgress(progress)
    }

    /**
     * Replaces the value and caps only the upper bound, so a negative p passes through unchanged.
     */
    internal fun setProgress(callback: IProgressableInner?, p: Float) {
        progress = p
        if (progress >= 1.0F) {
            progress = 1.0F
        }
        callback?.onProgress(progress)
    }

    /**
     * Reports without storing. With progress at 0.6 and p at 0.3 it reports 0.9 while progress
     * stays 0.6, so repeated calls do not accumulate.
     */
    internal fun addProgress(callback: IProgressableInner?, p: Float) {
        val t = p + progress
        val finnalP = if (t >= 1.0F) {
            1.0F
        } else {
            t
        }
        callback?.onProgress(finnalP)
    }

    /**
     * After the upload, progress is pinned at 0.6 and the vids are stored. The server is notified
     * only if NOTIFY_SERVER_PROCESS_VIDEOS has not been recorded; otherwise the stored queryId is
     * reused. Polling then receives the remaining 0.4 share.
     */
    private fun doAIEditor(groupV: GroupedObservable<CutMode?, List<CutInfo>>,
                           subscriber: SingleObserver<List<DownloadedVideo>>,
                           callback: IProgressableInner) {
        groupV
            .flatMap(UploadVideoFunction(this, callback))
            .observeOn(Schedulers.io())
            .flatMap {
                if (ReplayManager.debug) {
                    Util.debugLog("uploadVids")
                }
                if (progress != 0.6F)  {
                    setProgress(callback, 0.6F)
                }
                dataHolder.vids = it
                // Throws if the task was cancelled during the upload, which stops the chain before
                // the server is notified.
                updateTaskHighlightStatus(IProcessTask.TaskHighlightProcessStatus.UPLOAD_FRAGMENTS)
                (if (needProcess(IProcessTask.TaskHighlightProcessStatus.NOTIFY_SERVER_PROCESS_VIDEOS))
                    notifyServerProcessVideos(it, dataHolder.cutInfoList!!, dataHolder.extra?: "", dataHolder.aliasId?: "", true)
                else
                    Observable.just(dataHolder.queryId))
            }
            .doOnNext {
                // Called here, before the polling in generateCreativeVideo, whereas the client
                // path calls it only after its result is final.
                HighlightManager.executeNextHighlightTask()
                dataHolder.queryId = it
            }
            .let {
                generateCreativeVideo(it, app, dataHolder, videoNet, ProgressForwarder(callback), 0.4F, subscriber)
            }
    }

    // 将上传后的片段信息提交给服务端处理
    private fun notifyServerProcessVideos(vids: List<String>, cutInfo: List<CutInfo>, extra: String, aliasId: String, isGenerateCreativeVideo: Boolean): Observable<String> {
        when (userConfig.cutMode) {
            else -> Unit
        }
        // Filled by the map step and read by the flatMap that follows. It is created per call, so
        // separate runs never share it.
        val uploadVideoUnitList = mutableListOf<UploadVideoUnit>()
        return Observable.just(1)
            .observeOn(Schedulers.io())
            .map (PostRecordProcessorNotifyServerProcessVideos1(vids, cutInfo, uploadVideoUnitList))
            .flatMap {
                videoNet.uploadVids(aliasId, isGenerateCreativeVideo, processTask.getTaskId(), 2, extra, uploadVideoUnitList, processTask.mReplayTraceId)
            }
    }

    /**
     * queryId is a shared holder that PostRecordProcessorGenerateCreativeVideo1 can write to. Its
     * element is read back afterwards to clear the pending query entry.
     */
    private fun generateCreativeVideo(observable: Observable<String>,
                                      app: Context,
                                      dataHolder: DataHolder,
                                      videoNet: VideoNet,
                                      callback: IProgressableInner,
                                      factor: Float,
                                      subscriber: SingleObserver<List<DownloadedVideo>>) {
        val queryId = Ref.ObjectRef<String>()
        queryId.element = ""
        observable
            .flatMap(PostRecordProcessorGenerateCreativeVideo1(this, dataHolder, queryId, app, videoNet, callback, factor))
            .flatMap {
                if (progress != 1.0F) {
                    setProgress(callback, 1.0F)
                }
                dataHolder.serverProcessDoneVideos = it
                // Throws on cancellation before the pending query is removed or SUCCESS is set.
                updateTaskHighlightStatus(IProcessTask.TaskHighlightProcessStatus.LOOP_QUERY)
                if (ReplayManager.debug) {
                    Util.debugLog("generateCreativeVideo video num = ${it.size}")
                }
                HighlightManager.removePendingHighlightQueryIdMap(app, listOf(queryId.element))
                // Assigned directly instead of through updateTaskHighlightStatus, so this bypasses
                // both the never-lower rule and the PROCESS check.
                processTask.mTaskHighlightStatus = IProcessTask.TaskHighlightProcessStatus.SUCCESS
                if (!HighlightManager.mHasRunningTask.get()) {
                    GPM.gpmQualityCollect("gpm_collect_gsdk_replay_process", 2)
                }
                Observable.just(it)
            }
            .firstOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * Uploads the locally edited video through a separate VideoNet built from config, then reports
     * to the server that the local edit is stored. Both success and failure are reported to
     * saveToServerCallback on the main thread, with a GSDK error and the task id.
     */
    fun saveToServer(config: ProcessConfig, saveToServerCallback: SaveToServerCallback) {
        val videoNet = VideoNet(config)
        val localPath = dataHolder.downloadedVideo?.localPath ?: ""
        Observable.just(1)
            .subscribeOn(Schedulers.io())
            .flatMap(SaveToServerFunction<Any, Any>(this, videoNet, localPath, saveToServerCallback))
            .observeOn(Schedulers.io())
            .map {
                processTask.mTaskHighlightStatus = IProcessTask.TaskHighlightProcessStatus.UPLOAD_VIDEOS
                dataHolder.vids = it
                // Takes the first vid only; an empty list throws here and the error lands in the
                // failure handler.
                Pair(dataHolder.aliasId ?: "", it[0])
            }
            .flatMap {
                // Skips the sync call and emits a placeholder once SYNC_LOCAL_VIDEO has been
                // recorded.
                if (processTask.mTaskHighlightStatus < IProcessTask.TaskHighlightProcessStatus.SYNC_LOCAL_VIDEO) {
                    videoNet.asyncLocalEditorStatus(config, it.first, it.second, processTask.getTaskId(), processTask.mReplayTraceId)
                } else {
                    Observable.just("")
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On success it marks the task synced, drops the client entry, reports full
                // progress and returns code 0.
                processTask.mTaskHighlightStatus = IProcessTask.TaskHighlightProcessStatus.SYNC_LOCAL_VIDEO
                HighlightManager.clientVideoInfoMap.remove(dataHolder.aliasId)
                saveToServerCallback.onProgress(1.0F)
                Util.debugMonitor("save_to_server", 0)
                saveToServerCallback.onResult(SaveToServerResult(WrapperGSDKError(0), processTask.mTaskId))
            }, { e ->
                e.printStackTrace()
                Util.debugMonitor("save_to_server", 1)
                saveToServerCallback.onResult(SaveToServerResult(getPostProcessGSDKError(e), processTask.mTaskId))
            })
    }

    /**
     * Offsets are applied once per DataHolder, guarded by isOffset, because the CutInfo objects
     * are shifted in place and a rerun would otherwise shift them twice. Offsets are converted
     * from milliseconds to seconds: a videoOffset of 500 moves 2.0..7.0 to 2.5..7.5. The ArrayList
     * copies are shallow, so the cutter sees the same CutInfo objects.
     */
    internal fun createCutListObservable(proxy: FFmpegProxy,
                                         videoCutInfoList: List<CutInfo>,
                                         audioCutInfoList: List<CutInfo>,
                                         callback: IProgressableInner): Observable<Int> {
        return (if(needProcess(IProcessTask.TaskHighlightProcessStatus.HL_CUT_LIST)) {
            if (!dataHolder.isOffset) {
                val s = userConfig.audioOffset / 1_000F   // audio seek
                val v = userConfig.videoOffset / 1_000F

                videoCutInfoList.forEach {
                    it.st += v
                    it.ed += v
                }

                audioCutInfoList.forEach {
                    it.st += s
                    it.ed += s
                }

                dataHolder.isOffset = true
            }

            proxy.cutVideo(
                    ReplayManager.debug,
                    orgMp4Path,
                    ArrayList(videoCutInfoList),
                    processTask,
                    if (dataHolder.needEncoderAudio) "aac" else "copy",
                inAudioPath = if(processTask.mConfig.audioEngineType != AudioEngineType.DEFAULT) dataHolder.injectedAudio else null,
                    audioInfoList = ArrayList(audioCutInfoList),
                    audioListEncoder = "copy"
            )
        } else {
            // When the stage is skipped, the stored list stands in for the cut, and the map still
            // records HL_CUT_LIST and emits 1.
            Observable.just(dataHolder.cutInfoList!!)
        }).map {
            dataHolder.cutInfoList = videoCutInfoList
            if (processTask.mConfig.audioEngineType != AudioEngineType.DEFAULT) {
                dataHolder.audioCutInfoList = audioCutInfoList
            }
            updateTaskHighlightStatus(IProcessTask.TaskHighlightProcessStatus.HL_CUT_LIST)
            1
        }
    }

    /**
     * Creates one mux output per video cut, with zero times and the cut's uniqueName, and audio
     * encoded as "aac". With ts 1000 and three cuts the files are s_mux_1000, s_mux_1001 and
     * s_mux_1002, ending in .mp4 in client mode and .mkv otherwise. The map deletes the input
     * files unless debug mode is on, even when muxing was skipped.
     */
    internal fun createMuxListObservable(proxy: FFmpegProxy,
                                         videoCutInfoList: List<CutInfo>,
                                         audioCutInfoList: List<CutInfo>,
                                         callback: IProgressableInner): Observable<List<CutInfo>> {
        return (if(!needProcess(IProcessTask.TaskHighlightProcessStatus.HL_MUX_LIST)) {
            Observable.just(dataHolder.cutInfoList!!)
        } else {
            run {
                val muxCutInfoList = mutableListOf<CutInfo>()
                val ts = System.currentTimeMillis()
                val size = videoCutInfoList.size
                val mergeAddSuffix = if (userConfig.cutMode == CutMode.CLIENT) ".mp4" else ".mkv"
                for (i in 0 until size) {
                    val f = File(cutDir!!, "s_mux_${i + ts}$mergeAddSuffix")
                    muxCutInfoList.add(CutInfo(0F, 0F, f.absolutePath, uniqueName = videoCutInfoList[i].uniqueName))
                }
                proxy.muxList(
                        ReplayManager.debug,
                        videoCutInfoList,
                        audioCutInfoList,
                        muxCutInfoList,
                        processTask,
                        "aac"
                )
            }
        }).map {
            if (!ReplayManager.debug) {
                for (cutInfo in videoCutInfoList) {
                    Util.saveDeleteFile(File(cutInfo.outPath))
                }
                for (cutInfo in audioCutInfoList) {
                    Util.saveDeleteFile(File(cutInfo.outPath))
                }
            }
            updateTaskHighlightStatus(IProcessTask.TaskHighlightProcessStatus.HL_MUX_LIST)
            it
        }
    }

    /**
     * Scales each report by factor and adds only the change since the previous call to the shared
     * ProgressResult for aliasId. That entry is created at startProgress if missing, and aliasId
     * must be non-null in that case. For example, with factor 0.4, reports of 0.5 then 1.0 add 0.2
     * each. A falling report adds a negative change, and onProgressInc receives every change.
     */
    open class IProgressCallbackImpl(val aliasId: String?, val factor: Float, val startProgress: Float = 0.0F): IProgressableInner {
        var lastP = 0.0F
        override fun onProgress(newProgress: Float) {
            val np = factor * newProgress
            var progress = HighlightManager.videoProgressMap[aliasId]
            Util.debugLog("IProgressCallbackImpl aliasId = $aliasId , factor = $factor , newProgress = $newProgress , progress = ${progress?.progress}")
            if (progress == null) {
                progress = ProgressResult(progress = startProgress)
                HighlightManager.videoProgressMap[aliasId!!] = progress
            }
            val dp = np - lastP
            progress.progress += dp
            onProgressInc(dp)
            lastP = np
        }

        open fun onProgressInc(factor: Float) { }
    }

    // handle progress
    open class IUploadProgressCallbackImpl(val factor: Float, val callback: IProgressable? = null): IProgressableInner {
        var currentProgress = 0F
        var lastP = 0.0F
        override fun onProgress(newProgress: Float) {
            val np = factor * newProgress
            val dp = np - lastP
            currentProgress += dp
            onProgressInc(dp)
            lastP = np
            callback?.onProgress(currentProgress)
        }

        open fun onProgressInc(factor: Float) { }
    }

    var remoteFragmentsSize: Long = 0
    /**
     * Set by doClientEditor to the byte length of the edited output file.
     */
    var localEditorVideoSize: Long  = 0

}
