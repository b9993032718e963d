/*
 * Runs clip, clip-and-concatenate and light-processing jobs (stickers, background music) on a
 * recorded video, one job at a time across all instances. Each public entry point stores a result
 * adapter in mInnerSampleCallback and a job in mExecutable, then calls startProcess. startProcess
 * wraps the adapter so every result and progress value is posted to the main thread, checks the
 * status, and queues a runnable. When the runnable runs, it re-checks the status and the source
 * file, may read the video's duration on a worker, and calls onProcess. onProcess builds cut
 * lists, runs mExecutable with an observer, and every path that ends a run calls
 * executeNextHighlightTask so the next queued job can start.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.GPM
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.ProcessTracker
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperCallback
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.ISimpleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.LightProcessInfo
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo
import com.bytedance.ttgame.module.screenrecord.api.SampleAddStickerCallback
import com.bytedance.ttgame.module.screenrecord.api.SampleClipResult
import com.bytedance.ttgame.module.screenrecord.api.SampleClipResultCallback
import com.bytedance.ttgame.module.screenrecord.api.SampleCutResult
import com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback
import com.bytedance.ttgame.module.screenrecord.api.SampleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.SampleStickerResult
import com.bytedance.ttgame.module.screenrecord.api.SimpleAssetType
import com.bytedance.ttgame.module.screenrecord.api.SimpleBGMInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.SimpleProcessResult
import com.bytedance.ttgame.module.screenrecord.api.SimpleTextInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the status and per-run data for one request; a new call to clipVideo, clipAndConcatVideo
 * or lightProcess overwrites mInnerSampleCallback and mExecutable, so an instance carries one
 * request at a time.
 */
class SimpleProcessTask (override var mTaskId: String) : IProcessTask {
    @Volatile
    override var mTaskStatus: IProcessTask.TaskStatus = IProcessTask.TaskStatus.IDLE
    override var mRetryTimes: Int = 0
    override var mPauseTimes: Int = 0
    /**
     * Set by startProcess: 0 for a first start, 1 for a resume or retry; passed to totalStart and
     * used by onProcess to skip the first-start GPM collect.
     */
    override var mGpmBeginEventStatus: Int = 0
    /**
     * onTotalEndSuccess reports only cut statistics while this is 4 and per-asset statistics
     * otherwise; it is also forwarded to Util.debugProcessMonitor.
     */
    override var mProcessType: Int = 4
    override var mProcessTracker: ProcessTracker = ProcessTracker(this)
    /**
     * Filled by the secondary constructor from the config's server and role ids plus app and
     * device ids.
     */
    override var mReplayTraceId: String = ""

    override var mTaskHighlightStatus: IProcessTask.TaskHighlightProcessStatus = IProcessTask.TaskHighlightProcessStatus.IDLE
    /**
     * Source of orgMp4Path, firstTsUs, lastTsUs and mAppContext; onProcess needs mAppContext and
     * orgMp4Path non-null to build the processor.
     */
    override var mProcessInfo: IProcessTask.ProcessInfo? = null

    private var mRanges: List<ReplayRangeInfo>? = null
    /**
     * Every user-facing result and progress callback is posted through this main-looper handler.
     */
    var mMainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Created by startProcess; until then onWrapperCallbackResult and updateProgress do nothing.
     */
    protected var mWrapperCallback: WrapperCallback? = null
    private var mInnerSampleCallback: InnerSampleCallback? = null
    /**
     * Last successful result; onWrapperCallbackResult reads it with !! on any success, so the
     * SUCCESS replay in checkPreClickProcess depends on an earlier run having stored it.
     */
    private var mInnerSampleResult: InnerSampleResult? = null
    /**
     * Set only by the secondary constructor, like config; onProcess, the error path and
     * debugProcessMonitor read them, so an instance built with the primary constructor alone
     * cannot process.
     */
    private lateinit var roundId: String
    /**
     * Replaced with new lists at the start of each onProcess run; the mExecutable lambdas read
     * these fields when they execute, so they see the current run's cuts.
     */
    private var mVideoCutInfoList: MutableList<CutInfo> = mutableListOf()
    private var mAudioCutPathList: MutableList<CutInfo> = mutableListOf()
    /**
     * false makes clipVideo deliver separate clips; true makes clipAndConcatVideo join them into
     * one file.
     */
    private var mNeedConcat: Boolean = true
    /**
     * Set by lightProcess and not reset in this class, so deleteProcess also cancels sticker work
     * for every later request on this instance.
     */
    private var isLightProcess = false;
    private var mPostProcessResult: PostProcessResult? = null
    private var mLightProcessInfo:LightProcessInfo? = null

    /**
     * Built lazily by the first onProcess and reused afterwards, so later runs keep the first
     * run's path and timestamps.
     */
    private var mSimpleRecordProcessor: SimplePostRecordProcessor? = null
    private var mExecutable: OnExecutable? = null

    private lateinit var config: Config

    /**
     * roundId also becomes mTaskId through the primary constructor call.
     */
    constructor(config: Config, roundId: String) : this(roundId) {
        this.config = config
        this.roundId = roundId
        mReplayTraceId = Util.getTraceId(config.serverId, config.roleId, ReplayManager.appId, ReplayManager.getDeviceId())
    }

    /**
     * State shared by every task in the process, so only one job runs at a time whatever instance
     * queued it.
     */
    companion object {
        /**
         * Task lookup by id; the delete paths remove a task's entry.
         */
        val mProcessTaskMap = ConcurrentHashMap<String, IProcessTask>()
        private val mProcessRunnableQueue = ConcurrentLinkedQueue<Runnable>()
        /**
         * true while some runnable holds the single run slot; every path that ends a run must call
         * executeNextHighlightTask or queued jobs never start.
         */
        var mHasRunningTask = AtomicBoolean(false)

        fun removeHighlightTaskInMap(taskId: String) {
            mProcessTaskMap.remove(taskId)
        }

        fun obtainBaseProcessTask(taskId: String?): IProcessTask? {
            taskId ?: return null
            return mProcessTaskMap[taskId]
        }

        /**
         * Runs the runnable at once on the caller's thread when the slot is free, otherwise
         * appends it to the queue to wait for executeNextHighlightTask.
         */
        fun putHighlightTaskInQueue(runnable: Runnable) {
            val processRunnableQueue = mProcessRunnableQueue
            if (!mHasRunningTask.get()) {
                mHasRunningTask.set(true)
                runnable.run()
            } else {
                processRunnableQueue.add(runnable)
            }
        }

        /**
         * Passes the slot to the next queued runnable, running it on the current thread while the
         * flag stays true; only an empty queue clears the flag. For example, with A running and B
         * queued, A's end runs B, and B's end then sets the flag to false.
         */
        fun executeNextHighlightTask() {
            val processRunnableQueue = mProcessRunnableQueue
            processRunnableQueue.poll()?.run() ?: let {
                mHasRunningTask.set(false)
            }
        }

        /**
         * Lets a successful run skip the GPM collect 2 while other jobs are still waiting.
         */
        fun hasNextHighlightTask() = mProcessRunnableQueue.peek() != null
    }

    /**
     * On success it sends the stored mInnerSampleResult; otherwise it sends a new result carrying
     * only the error. A null taskStatus lets the wrapper derive the status from the error code.
     */
    fun onWrapperCallbackResult(error: GSDKError, taskStatus: IProcessTask.TaskStatus? = null) {
        if(error.isSuccess) {
            mWrapperCallback?.onResult(mInnerSampleResult!!, taskStatus)
        } else {
            mWrapperCallback?.onResult(InnerSampleResult(error), taskStatus)
        }

    }

    fun updateProgress(progress: Float) {
        mWrapperCallback?.onProgress(progress)
    }

    /**
     * Carries the error together with both possible outputs; each converter keeps only the field
     * its public result type uses, and the default error has code 0.
     */
    class InnerSampleResult(
            val gsdkError: GSDKError = GSDKError(0, "success"),
            var clipList: MutableList<String>? = mutableListOf(),
            var resultPath: String = "") {
        fun toSampleCutResult(): SampleCutResult {
            return SampleCutResult(gsdkError, resultPath)
        }

        fun toSampleClipResult(): SampleClipResult {
            // A null clip list is reported as an empty one.
            return SampleClipResult(gsdkError, clipList ?: mutableListOf())
        }

        fun toLightProcessResult(): SimpleProcessResult {
            return SimpleProcessResult(gsdkError, resultPath)
        }
    }

    /**
     * Cuts each range into its own file without joining them and reports the clip list to the
     * caller.
     */
    fun clipVideo(ranges: List<ReplayRangeInfo>, callback: SampleClipResultCallback?) {
        mInnerSampleCallback = object : InnerSampleCallback {
            override fun onProgress(progress: Float) {
                callback?.onProgress(progress)
            }

            override fun onResult(result: InnerSampleResult) {
                val sampleResult = result.toSampleClipResult()
                callback?.onResult(sampleResult)
            }
        }
        mRanges = ranges
        mNeedConcat = false
        // The lambda reads mVideoCutInfoList, mAudioCutPathList and mNeedConcat at execute time,
        // after onProcess has rebuilt the lists.
        mExecutable = OnExecutable { observer: Observer<InnerSampleResult>, progressCallback: IProgressableInner ->
            mSimpleRecordProcessor?.processSimple(mVideoCutInfoList, mAudioCutPathList, mNeedConcat, observer, progressCallback)
        }
        startProcess(ranges, mInnerSampleCallback)
    }

    /**
     * Same path as clipVideo with mNeedConcat set to true; the result is reported as one path.
     */
    fun clipAndConcatVideo(ranges: List<ReplayRangeInfo>, callback: SampleCutResultCallback?) {

        mInnerSampleCallback = object : InnerSampleCallback {
            override fun onProgress(progress: Float) {
                callback?.onProgress(progress)
            }

            override fun onResult(result: InnerSampleResult) {
                val sampleResult = result.toSampleCutResult()
                callback?.onResult(sampleResult)
            }
        }
        mRanges = ranges
        mNeedConcat = true
        mExecutable = OnExecutable { observer: Observer<InnerSampleResult>, progressCallback: IProgressableInner ->
            mSimpleRecordProcessor?.processSimple(mVideoCutInfoList, mAudioCutPathList, mNeedConcat, observer, progressCallback)
        }
        startProcess(ranges, mInnerSampleCallback)
    }

    /**
     * Puts the stickers on this task's original recording (a null path when mProcessInfo is
     * unset), using output size index 0 and the given bitrate flag, then converts the
     * light-process result into a sticker result.
     */
    fun addSticker(stickerInfoList: List<ISimpleStickerInfo>, bitrateFlag: Int, sampleAddStickerCallback: SampleAddStickerCallback) {
        val processInfo = LightProcessInfo()
        processInfo.stickerInfoList.addAll(stickerInfoList)
        processInfo.videoInfoList.add(SimpleVideoInfo(mProcessInfo?.orgMp4Path))
        processInfo.outputInfo.outputSizeIndex = 0
        processInfo.outputInfo.bitrate = bitrateFlag
        lightProcess(processInfo, object: SimpleProcessCallback {
            override fun onProgress(progress: Float) {
                sampleAddStickerCallback.onProgress(progress)
            }

            override fun onResult(result: SimpleProcessResult) {
                val stickerResult = SampleStickerResult(result.gsdkError, result.resultPath)
                sampleAddStickerCallback.onResult(stickerResult)
            }

        })
    }

    /**
     * The video and music lists are copied into new ArrayLists, so later changes to the caller's
     * lists do not reach the job; outputInfo is stored as given.
     */
    fun addBGM(videoInfoList: List<SimpleVideoInfo>, bgmInfoList: List<SimpleBGMInfo>, outputInfo: SimpleOutputInfo,
               simpleProcessCallback: SimpleProcessCallback) {
        var processInfo = LightProcessInfo();
        processInfo.videoInfoList = ArrayList(videoInfoList)
        processInfo.bgmInfoList = ArrayList(bgmInfoList)
        processInfo.outputInfo = outputInfo
        lightProcess(processInfo, simpleProcessCallback)
    }

    /**
     * Passes no ranges and needCheckOrg false, so startProcess skips the source-file check and the
     * duration read, and onProcess builds no cuts before handing lightProcessInfo to the
     * processor.
     */
    fun lightProcess(lightProcessInfo: LightProcessInfo, simpleProcessCallback: SimpleProcessCallback) {
        mInnerSampleCallback = object : InnerSampleCallback {
            override fun onProgress(progress: Float) {
                simpleProcessCallback.onProgress(progress)
            }

            override fun onResult(result: InnerSampleResult) {
                val lwResult = result.toLightProcessResult()
                simpleProcessCallback.onResult(lwResult)
            }
        }
        // Kept for onTotalEndSuccess, which derives the video, audio, sticker and text statistics
        // from it.
        mLightProcessInfo = lightProcessInfo
        isLightProcess = true
        mExecutable = OnExecutable { observer: Observer<InnerSampleResult>, progressCallback: IProgressableInner ->
            mSimpleRecordProcessor?.lightProcess(lightProcessInfo, observer, progressCallback)
        }
        startProcess(ArrayList(), mInnerSampleCallback, false)

    }

    private fun startProcess(ranges: List<ReplayRangeInfo>, callback: InnerSampleCallback?, needCheckOrg: Boolean = true) {
        // The wrapper is made before any check, so a rejection in checkPreClickProcess still
        // reaches the caller through it.
        mWrapperCallback = object : WrapperCallback {
            override fun onResult(result: Any, status: IProcessTask.TaskStatus?) {
                result as InnerSampleResult
                if (!result.gsdkError.isSuccess) {
                    GPM.gpmQualityCollect("gpm_collect_gsdk_replay_process", 1)
                }
                // An explicit status wins; otherwise errorCode2TaskStatus maps the code, e.g.
                // -120002 gives PAUSE and 0 gives SUCCESS.
                mTaskStatus = status ?: errorCode2TaskStatus(result.gsdkError)
                mMainHandler.post(object : Runnable {
                    override fun run() {
                        callback?.onResult(result)
                    }
                })
            }

            override fun onProgress(progress: Float) {
                mMainHandler.post(object : Runnable {
                    override fun run() {
                        callback?.onProgress(progress)
                    }
                })
            }

        }

        // DELETE and SUCCESS are answered here through the wrapper; a task already in
        // CLICK_PROCESS or PROCESS is turned away without a callback.
        if (!checkPreClickProcess()) {
            return
        }
        var event: String
        // The event name follows the previous status: a paused task is logged as a resume and an
        // errored one as a retry, both with begin status 1.
        when (mTaskStatus) {
            IProcessTask.TaskStatus.PAUSE,
            IProcessTask.TaskStatus.CLICK_PAUSE -> {
                mGpmBeginEventStatus = 1
                event = "resume_sample_process"
            }
            IProcessTask.TaskStatus.ERROR -> {
                mGpmBeginEventStatus = 1
                event = "retry_sample_process"
            }
            else -> {
                mGpmBeginEventStatus = 0
                event = "sample_process"
            }
        }

        // Marks the task as queued; repeat calls are refused until it moves on, and
        // checkPreProcess lets the runnable continue only from this status.
        mTaskStatus = IProcessTask.TaskStatus.CLICK_PROCESS
        putHighlightTaskInQueue(object : Runnable {
            override fun run() {
                // A pause or delete click made while the job waited is settled there, and the slot
                // is released.
                if (!checkPreProcess(event)) {
                    return
                }

                // Opens tracking for this run; each later outcome closes it with a totalEnd call.
                mProcessTracker.totalStart(mGpmBeginEventStatus,
                        "cp custom cut info: ${ranges}")
                val stMills = System.currentTimeMillis()
                mTaskStatus = IProcessTask.TaskStatus.PROCESS
                Util.debugLog("Sample ProcessingJob start, stMills: $stMills")

                // Light processing has no original file to check and goes straight to onProcess.
                if (!needCheckOrg) {
                    onProcess(event, ranges, stMills)
                    return
                }

                mProcessInfo?.apply {
                    // A missing source file ends the run with error -129999 and end code 32, then
                    // frees the slot for the next job.
                    if (!File(this.orgMp4Path).exists()) {
                        Util.debugMonitor(event, 1, "No valid video.", null, 32)
                        val wrapperError = WrapperGSDKError(-129999, msg = "No valid video.")
                        mProcessTracker.totalEnd(2, 32)
                        onWrapperCallbackResult(wrapperError, null)
                        executeNextHighlightTask()
                        return
                    }

                    // Without recorded timestamps, read the duration from the file first
                    if (this.firstTsUs == 0L && this.lastTsUs == 0L) {
                        // The duration is read on Util.worker and delivered on the main thread, so
                        // in this branch onProcess runs on the main thread rather than on the
                        // runnable's thread.
                        Observable.create { emitter: ObservableEmitter<Long> ->
                            emitter.onNext(Util.getLocalVideoDuration(this.orgMp4Path))
                        }.subscribeOn(Schedulers.from(Util.worker))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Observer<Long> {
                                    private var mD: Disposable? = null

                                    override fun onSubscribe(d: Disposable) {
                                        mD = d
                                    }

                                    override fun onNext(t: Long) {
                                        // The duration read from the file is scaled by 1000 into
                                        // lastTsUs; e.g. 12_500 becomes 12_500_000, giving 12.5 s
                                        // with firstTsUs 0. The value stays in mProcessInfo, so
                                        // later runs skip this read.
                                        this@apply.lastTsUs = t * 1000
                                        onProcess(event, ranges, stMills)

                                        // The emitter sends one value and never completes, so the
                                        // subscription is disposed once that value has been
                                        // handled.
                                        mD?.run {
                                            if (!this.isDisposed) {
                                                this.dispose()
                                            }
                                        }
                                    }

                                    // A failed duration read ends the run with end code 31 and
                                    // frees the slot.
                                    override fun onError(e: Throwable) {
                                        val error = WrapperGSDKError(-129999,
                                                msg = "解析视频时长有异常。")
                                        mProcessTracker.totalEnd(2, 31,
                                                gsdkError = error)
                                        onWrapperCallbackResult(error, null)
                                        executeNextHighlightTask()
                                    }

                                    override fun onComplete() {
                                    }

                                })
                    } else {
                        onProcess(event, ranges, stMills)
                    }
                }
            }
        })

    }

    @SuppressLint("NewApi")
    internal fun onProcess(event: String, ranges: List<ReplayRangeInfo>, stMills: Long) {
        // Nothing is built while mProcessInfo is null, and then the executable's safe call does
        // nothing.
        if (mSimpleRecordProcessor == null) {
            mProcessInfo?.let { processInfo ->
                mSimpleRecordProcessor = SimplePostRecordProcessor(
                        processInfo.mAppContext!!,
                        config,
                        processInfo.orgMp4Path!!,
                        processInfo.firstTsUs,
                        processInfo.lastTsUs,
                        this)
            }
        }

        // New lists each run keep the previous run's cuts out of this one.
        mVideoCutInfoList = mutableListOf()
        mAudioCutPathList = mutableListOf()
        val videoCutInfoList = mVideoCutInfoList
        val audioAudioCutPathList = mAudioCutPathList

        // The recording's length in seconds, from its first to its last frame. For example,
        // firstTsUs 500_000 and lastTsUs 13_000_000 give 12.5.
        val videoDurationS = ((mProcessInfo?.lastTsUs ?: 0)
                - (mProcessInfo?.firstTsUs ?: 0)) / 1000_000f
        // A millisecond timestamp used as the file-name base; adding the index keeps names
        // distinct within the run, e.g. base B and index 2 give s_cut_video_{B+2}.mp4.
        val mSampledNum = System.currentTimeMillis()
        // Any range outside the video aborts the whole task
        var hasInvalidRange = false
        // return@loop leaves only the current range's block, so later ranges are still built; the
        // flag then fails the task after the loop. With 12.5 s of video, range 10–13 fails on its
        // end and range 5–3 fails because start exceeds end.
        ranges.withIndex().forEach { (index, range) ->
            run loop@{
                if (range.endTime > videoDurationS ||
                        range.startTime > videoDurationS ||
                        range.startTime > range.endTime) {
                    hasInvalidRange = true
                    return@loop
                }

                // Audio must be encoded unless the path ends in "mp4", in any case; a null path
                // counts as mp4.
                var isMp4 = mProcessInfo?.orgMp4Path?.endsWith("mp4", true) ?: true
                mSimpleRecordProcessor?.dataHolder?.needEncoderAudio = !isMp4

                // The video and audio cuts share the start, the end and the tag, differ only in
                // the .mp4 and .wav paths, and a negative start is clamped to 0; resultDir must be
                // set.
                val videoCut = CutInfo(
                        if (range.startTime < 0) 0.0f else range.startTime,
                        range.endTime,
                        File(SimplePostRecordProcessor.resultDir!!, "s_cut_video_${mSampledNum + index}.mp4").absolutePath,
                        0, "sample_cut_${index}")
                val audioCut = CutInfo(
                        if (range.startTime < 0) 0.0f else range.startTime,
                        range.endTime,
                        File(SimplePostRecordProcessor.resultDir!!, "s_cut_audio_${mSampledNum + index}.wav").absolutePath,
                        0, "sample_cut_${index}")

                videoCutInfoList.add(videoCut)
                audioAudioCutPathList.add(audioCut)
            }
        }

        // Any invalid range fails the run with -120007 and end code 71 before the processor is
        // called.
        if (hasInvalidRange) {
            mProcessTracker.totalEnd(2, 71)
            onWrapperCallbackResult(WrapperGSDKError(-120007), null)
            executeNextHighlightTask()
            return
        }

        // Only a first start, not a resume or retry, sends GPM collect 0, and only while
        // GPM.processGPMing is false.
        if (!GPM.processGPMing.get() && mGpmBeginEventStatus != 1) {
            GPM.gpmQualityCollect("gpm_collect_gsdk_replay_process", 0)
        }

        // Handles the processor's single result; both result branches report to the caller and
        // free the slot.
        val observer = object : Observer<InnerSampleResult> {
            private var mD: Disposable? = null

            override fun onSubscribe(d: Disposable) {
                mD = d
            }

            override fun onNext(info: InnerSampleResult) {
                val processDuration = System.currentTimeMillis() - stMills
                val processAction: Int

                if (info.gsdkError.isSuccess) {
                    // Stored before onWrapperCallbackResult, which reads it with !! on success.
                    mInnerSampleResult = info
                    // Collect 2 is sent only when no other job is waiting.
                    if (!hasNextHighlightTask()) {
                        GPM.gpmQualityCollect("gpm_collect_gsdk_replay_process", 2)
                    }
                    onTotalEndSuccess(processDuration, info)
                    processAction = 0
                } else {
                    // A failed result closes tracking with reason -1 and is monitored with action
                    // 1.
                    mProcessTracker.totalEnd(2, -1)
                    processAction = 1
                }

                // Integer division reports whole seconds, e.g. 2_750 ms gives 2.
                Util.debugMonitor(event, processAction, null, duration = "duration: ${processDuration / 1000}")
                val statusByType: MutableMap<String, Long> = mutableMapOf()
                statusByType["duration"] = processDuration / 1000
                Util.monitor("gsdk_replay_sample_process_duration", processAction, statusByType)
                Util.debugLog("sample process videos: $info")

                // Passing a null status lets the wrapper map the error code to the final status.
                onWrapperCallbackResult(info.gsdkError, null)
                executeNextHighlightTask()
                mD?.run {
                    if (!this.isDisposed) {
                        this.dispose()
                    }
                }
            }

            override fun onError(e: Throwable) {
                val processDuration = System.currentTimeMillis() - stMills
                // An interruption raised on purpose is handled by checkTaskProcessException, which
                // frees the slot itself; any other error is turned into a reason code and an error
                // for tracking and the caller.
                if (!checkTaskProcessException(e as Exception, event, processDuration,
                                "roundId: ${roundId}, duration: ${processDuration / 1000}")) {
                    Util.debugLog("simple process error", e)
                    val errorCode: Int = WrapperGSDKError.getPostProcessReasonCode(e)
                    val wrapperError = WrapperGSDKError.getPostProcessGSDKError(e)

                    mProcessTracker.totalEnd(2, errorCode, gsdkError = wrapperError)
                    onWrapperCallbackResult(wrapperError, null)
                    executeNextHighlightTask()
                }

            }

            override fun onComplete() {
            }

        }

        // mExecutable was set by the entry point before startProcess; progress flows through
        // updateProgress and the wrapper to the main thread.
        mExecutable?.run {
            this.execute(observer, object : IProgressableInner {
                override fun onProgress(progress: Float) {
                    updateProgress(progress)
                }

            })
        }
    }

    // MARK - 成功
    private fun onTotalEndSuccess(processDuration: Long, info: InnerSampleResult) {
        // Builds the success tracking data. Cut statistics come from the processor's cut list:
        // count and total milliseconds from (ed − st) × 1000; cuts 1.0–3.5 and 4–6 give count 2
        // and 4500.
        var cutVideoDuration: Long? = null
        var cutVideoCount: Int? = null

        mSimpleRecordProcessor?.dataHolder?.run {
            this.videoCutInfoList?.run {
                cutVideoCount = this.size
                var totalDuration: Long = 0
                this.forEach {
                    totalDuration += ((it.ed - it.st) * 1000).toLong()
                }
                cutVideoDuration = totalDuration
            }
        }

        // With a result file, its duration is read; with an empty path, the summed cut duration is
        // used instead.
        val durationAfterProcessUs: Long? = if (info.resultPath.isNotEmpty()) {
            Util.getLocalVideoDuration(info.resultPath)
        } else {
            cutVideoDuration
        }

        // Type 4 reports only cut statistics, as does any type without mLightProcessInfo;
        // otherwise per-asset statistics are added.
        if (mProcessType == 4) {
            mProcessTracker.totalEnd(2, 0, processDuration,
                    durationAfterProcessUs,
                    cutVideoCount, cutVideoDuration)
        } else {
            val processInfo = mLightProcessInfo ?: let {
                mProcessTracker.totalEnd(2, 0, processDuration,
                        durationAfterProcessUs,
                        cutVideoCount, cutVideoDuration)
                return
            }

            // playTimeS is each video's start within the combined timeline and durationS its own
            // length, both truncated to whole seconds. Durations 4000 and 6000 ms give play 0 and
            // 4 with lengths 4 and 6, for a total of 10000.
            val videoArr = ArrayList<InnerSimpleVideoInfo>()
            processInfo.videoInfoList.forEach {
                videoArr.add(InnerSimpleVideoInfo(it))
            }
            val videoCount = videoArr.size
            var videoTotalDuration: Long = 0
            videoArr.forEach {
                it.playTimeS = (videoTotalDuration / 1000).toDouble()
                val duration = Util.getLocalVideoDuration(it.filePath)
                it.durationS = (duration / 1000).toDouble()
                videoTotalDuration += duration
            }

            val video = Pair<Int, Long>(videoCount, videoTotalDuration)

            var audioTotalDuration:Long = 0
            var audioCount = processInfo.bgmInfoList.size
            // A video's own audio counts only when its volume is above 0 and the asset reports a
            // valid, positive duration.
            videoArr.forEach {
                if (it.volume <= 0) {
                    return@forEach
                }
                val assetInfo = MediaEditorWorker.assetInfoForType(SimpleAssetType.GMReplayAssetTypeAudio, it.filePath)
                if (assetInfo.isValid && assetInfo.durationS > 0) {
                    audioCount++
                    audioTotalDuration += (assetInfo.durationS * 1000).toLong()
                }
            }
            // Music spans from the start of its first video to the end of its last. With the
            // videos above, indices 0..1 give 10 s; a non-looping 7 s track adds 7000, while a
            // looping or 15 s track is cut to 10000. Both indices must fall within videoArr.
            processInfo.bgmInfoList.forEach {
                var assetInfo = MediaEditorWorker.assetInfoForType(SimpleAssetType.GMReplayAssetTypeAudio, it.filePath)
                if (assetInfo.isValid && assetInfo.durationS > 0) {
                    audioCount++
                    val startVideo = videoArr[it.startVideoIndex]
                    val endVideo = videoArr[it.endVideoIndex]
                    val midTotalDur = endVideo.playTimeS + endVideo.durationS - startVideo.playTimeS
                    val finalDuration:Long = if (it.isLoop || (midTotalDur < assetInfo.durationS)) {
                        (midTotalDur * 1000).toLong()
                    } else {
                        (assetInfo.durationS * 1000).toLong()
                    }
                    audioTotalDuration += finalDuration
                }
            }
            val audio = Pair<Int, Long>(audioCount, audioTotalDuration)

            // Only SampleStickerInfo entries are counted; a negative start is clamped to 0 on the
            // caller's object. An entry with duration ≤ 0 adds the video total minus its start,
            // e.g. 10000 − 2500 = 7500; a positive duration adds to the count only.
            var stickerCount = 0
            var stickerTotalDuration:Long = 0
            val stickList = ArrayList<SampleStickerInfo>()
            processInfo.stickerInfoList.forEach {
                if (it is SampleStickerInfo) {
                    stickList.add(it)
                }
            }
            stickerCount = stickList.size
            stickList.forEach {
                if (it.startTime < 0) {
                    it.startTime = 0.0f
                }
                if (it.duration <= 0) {
                    stickerTotalDuration += videoTotalDuration - (it.startTime * 1000).toLong()
                }
            }
            val sticker = Pair(stickerCount, stickerTotalDuration)

            // Text entries follow the sticker rule, taking SimpleTextInfo items from the same
            // list.
            var textTotalDuration: Long = 0
            var textCount = 0
            val textList = ArrayList<SimpleTextInfo>()
            processInfo.stickerInfoList.forEach {
                if (it is SimpleTextInfo) {
                    textList.add(it)
                }
            }
            textCount = textList.size
            textList.forEach {
                if (it.startTime < 0) {
                    it.startTime = 0.0f
                }
                if (it.duration <= 0) {
                    textTotalDuration += videoTotalDuration - (it.startTime * 1000).toLong()
                }
            }
            val text = Pair(textCount, textTotalDuration)
            // Each statistic is passed as a pair of count and milliseconds.
            mProcessTracker.totalEnd(2, 0, processDuration,
                    durationAfterProcessUs,
                    cutVideoCount,
                    cutVideoDuration,
                    video,
                    audio,
                    sticker,
                    text
                    )
        }

    }

    /**
     * Any nonzero code other than the pause and delete codes becomes ERROR, e.g. -120007 for an
     * invalid range, so the next start is treated as a retry.
     */
    protected fun errorCode2TaskStatus(gsdkError: GSDKError): IProcessTask.TaskStatus {
        return when (gsdkError.code) {
            0 ->
                IProcessTask.TaskStatus.SUCCESS
            -120002 ->
                IProcessTask.TaskStatus.PAUSE
            -120003 ->
                IProcessTask.TaskStatus.DELETE
            else ->
                IProcessTask.TaskStatus.ERROR
        }
    }

    override fun debugProcessMonitor(event: String, type: Int,
                                     resultCode: Number,
                                     sampleCount: Int?,
                                     durationMs: Long?,
                                     videoCount: Int?,
                                     bgmCount: Int?,
                                     totalMs: Long?,
                                     stMills: Long,
                                     extra: String,
                                     stickerInfo: Int?,
                                     textInfo: Int?,
                                     extraInfo: Int?) {
        // Adds this task's type, pause and retry counters and roundId to the caller's values
        // before forwarding.
        Util.debugProcessMonitor(event, type, mProcessType, resultCode,
                mPauseTimes, mRetryTimes, roundId, stMills, durationMs, videoCount, bgmCount, totalMs, extra, stickerInfo, textInfo, extraInfo)
    }

    /**
     * Returns true only for TaskProcessException, after freeing the slot and settling a pending
     * pause or delete click into PAUSE or DELETE; the caller then skips its own error report. For
     * other statuses the status stays unchanged.
     */
    protected fun checkTaskProcessException(e: Exception, event: String,
                                            processDuration: Long, reason: String = ""): Boolean {
        if (e is TaskProcessException) {
            Util.debugLog("高光处理主动中断， mProcessTaskAction = $mTaskStatus, TaskHighlightStatus = ${e.taskHighlightProcessStatus}")
            executeNextHighlightTask()
            when (mTaskStatus) {
                IProcessTask.TaskStatus.CLICK_PAUSE -> {
                    mProcessTracker.totalEnd(3)
                    mTaskStatus = IProcessTask.TaskStatus.PAUSE
                }
                IProcessTask.TaskStatus.CLICK_DELETE -> {
                    mProcessTracker.totalEnd(4)
                    removeHighlightTaskInMap(mTaskId)
                    mTaskStatus = IProcessTask.TaskStatus.DELETE
                }
                else -> {
                }
            }
            return true
        }
        return false
    }

    override fun pauseProcess(): Boolean {
        Util.debugLog("pauseProcess(), mTaskStatus = $mTaskStatus!")
        return false
    }

    /**
     * A task that is not running becomes DELETE and leaves the map at once; a running one becomes
     * CLICK_DELETE for checkPreProcess or checkTaskProcessException to finish. Either way error
     * -120003 is reported immediately.
     */
    override fun deleteProcess() {
        Util.debugLog("deleteProcess(), mTaskStatus = $mTaskStatus!")
        mTaskStatus = if (!mTaskStatus.isRunning()) {
            removeHighlightTaskInMap(mTaskId)
            IProcessTask.TaskStatus.DELETE
        } else {
            IProcessTask.TaskStatus.CLICK_DELETE
        }

        // The status is passed explicitly, so the wrapper keeps CLICK_DELETE instead of mapping
        // -120003 to DELETE.
        onWrapperCallbackResult(WrapperGSDKError(-120003), mTaskStatus)

        if (isLightProcess) {
            mSimpleRecordProcessor?.cancelAddSticker()

        }
    }

    override fun resumeProcess(): Boolean {
        Util.debugLog("resumeProcess(), mTaskStatus = $mTaskStatus!")
        return false
    }

    /**
     * Called before queueing: answers DELETE and SUCCESS through the wrapper and returns false for
     * them and for a job already queued or running.
     */
    protected fun checkPreClickProcess(): Boolean {
        if (mTaskStatus == IProcessTask.TaskStatus.DELETE) {
            onWrapperCallbackResult(WrapperGSDKError(-120003), null)
            return false
        }
        if (mTaskStatus == IProcessTask.TaskStatus.SUCCESS) {
            onWrapperCallbackResult(WrapperGSDKError.toSuccess(), null)
            return false
        }
        return mTaskStatus != IProcessTask.TaskStatus.CLICK_PROCESS && mTaskStatus != IProcessTask.TaskStatus.PROCESS
    }

    /**
     * Runs inside the queued runnable: only CLICK_PROCESS continues. A pause or delete click made
     * while waiting becomes PAUSE or DELETE, and every refusal frees the slot before returning
     * false.
     */
    protected fun checkPreProcess(event: String): Boolean {
        when (mTaskStatus) {
            IProcessTask.TaskStatus.CLICK_PROCESS -> {
                return true
            }
            IProcessTask.TaskStatus.CLICK_PAUSE -> {
                mTaskStatus = IProcessTask.TaskStatus.PAUSE
            }
            IProcessTask.TaskStatus.CLICK_DELETE -> {
                removeHighlightTaskInMap(mTaskId)
                mTaskStatus = IProcessTask.TaskStatus.DELETE
            }
            else -> {
            }
        }
        executeNextHighlightTask()
        return false
    }

    /**
     * Adapter between the wrapper and each entry point's public callback; its methods run on the
     * main thread through the wrapper's posts.
     */
    interface InnerSampleCallback {
        /**
         * 剪辑进度回调
         */
        fun onProgress(progress: Float)

        /**
         * 剪辑结果回调
         */
        fun onResult(result:  InnerSampleResult)
    }

    /**
     * A fun interface, so each entry point can pass a lambda; onProcess supplies the observer and
     * the progress sink when it calls execute.
     */
    fun interface OnExecutable {

        fun execute(observer: Observer<InnerSampleResult>, progressCallback: IProgressableInner)
    }
}
