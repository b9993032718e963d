/*
 * Holds the state and control flow of one locally generated highlight task: status, pause and
 * retry counts, progress, and cached server answers. hasKeyMoment and hasCollection both go
 * through requestKeyMoment, which uploads the cp json once and caches the returned AiBuildInfoList
 * for all later queries. startProcess picks an action from the current status, marks the task
 * CLICK_PROCESS and queues a ProcessTaskRunnable in HighlightManager; that runnable leads to
 * onProcess, which builds a PostRecordProcessor once and starts it. Pause and delete requests only
 * record a CLICK_* state or report through the wrapper callback, and the running work later turns
 * these into PAUSE or DELETE through checkPreProcess or checkTaskProcessException, which also
 * start the next queued task. Progress lives in mProgress and reaches the business callback
 * through posts to mMainHandler.
 */
package com.bytedance.ttgame.module.screenrecord.task

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.GPM
import com.bytedance.ttgame.module.screenrecord.GpmProcessType
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProcessTask.TaskHighlightProcessStatus
import com.bytedance.ttgame.module.screenrecord.IProcessTask.TaskStatus
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.ProcessTracker
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WebTrafficManager
import com.bytedance.ttgame.module.screenrecord.WrapperCallback
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.FuncType
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback
import com.bytedance.ttgame.module.screenrecord.interceptor.base.ChainProgress
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.net.AiBuildInfoList
import com.bytedance.ttgame.module.screenrecord.net.PicturePickResponseData
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Semaphore

/**
 * 精彩集锦的Task，管理本地生成的
 */
open class HighlightProcessTask(
    override var mTaskId: String,
    final override var mConfig: Config,
    override var mProcessConfig: ProcessConfig
) : IHighlightProcessTask {

    /**
     * 暂停次数
     */
    override var mPauseTimes: Int = 0

    /**
     * 重试次数
     */
    override var mRetryTimes: Int = 0

    /**
     * startProcess sets this to 1 for a resume or retry and to 0 for a fresh run; onProcess starts
     * GPM quality collection only when it is not 1.
     */
    override var mGpmBeginEventStatus: Int = 0

    /**
     * Cached upload answer. requestKeyMoment uploads only while this is null, so after one success
     * every later hasKeyMoment or hasCollection call reuses it.
     */
    @Volatile
    var mResponseUploadCpJson: AiBuildInfoList? = null

    /**
     * 支持把pictre信息缓存到HighlightProcessTask
     */
    @Volatile
    var mPickPictureResponse: PicturePickResponseData? = null

    /**
     * Supplies orgMp4Path, the app context and the first and last timestamps. When it is null,
     * getWebTraffic never calls back and onProcess builds no processor.
     */
    override var mProcessInfo: IProcessTask.ProcessInfo? = null

    /**
     * Filled only by the secondary constructor, from the server id, role id, app id and device id;
     * with the primary constructor it stays empty.
     */
    final override var mReplayTraceId: String = ""

    /**
     * Uses roundId as the task id.
     */
    constructor(config: Config, roundId: String, processConfig: ProcessConfig) : this(
        roundId,
        config,
        processConfig
    ) {
        // MutableLiveData.setValue must run on the main thread, so the speed limit is posted
        // through the main handler rather than set directly.
        mMainHandler.post {
            mUploadMaxSpeed.setValue(processConfig.uploadMaxSpeed)
        }
        mReplayTraceId = Util.getTraceId(
            mConfig.getServerId(),
            mConfig.getRoleId(),
            ReplayManager.appId,
            ReplayManager.getDeviceId()
        )
    }

    override var mCutMode: CutMode? = null

    override var mCpJson: String = ""

    /**
     * Volatile so that a status written by pauseProcess or deleteProcess is seen by processing
     * code that checks it in checkPreProcess and checkTaskProcessException.
     */
    @Volatile
    override var mTaskStatus: TaskStatus = TaskStatus.IDLE
    /**
     * onProcess sets this to false when a run begins, and pauseProcess and deleteProcess set it to
     * true.
     */
    var mTaskStatusChangedLiveData: MutableLiveData<Boolean> = MutableLiveData(false)

    final override var mUploadMaxSpeed: MutableLiveData<Int> = MutableLiveData(0)

    final override var mMainHandler = Handler(Looper.getMainLooper())

    final override var mVideoNet = VideoNet(mProcessConfig)

    /**
     * startProcess sets this to a StartProcessCallback; until then onWrapperCallbackResult reports
     * nothing.
     */
    protected var mWrapperCallback: WrapperCallback? = null

    var mPostRecordProcessor: PostRecordProcessor? = null

    /**
     * 对外暴露的业务回调
     */
    var mPostProcessCallback: PostProcessCallback? = null

    /**
     * 处理结果
     */
    var mPostProcessResult: PostProcessResult? = null

    /**
     * Overall progress from 0 to 1. Every method that stores it clamps it to 1, and cleanProgress
     * resets it to 0.
     */
    final override var mProgress: Float = 0f

    final override var mProcessTracker: ProcessTracker = ProcessTracker(this)

    // 请求cp.json时使用的信号量
    protected var mNetWorkSemaphore = Semaphore(1)

    /**
     * Derived from the cut mode's ordinal, or 0 when no cut mode is set, and passed into every
     * debugProcessMonitor report.
     */
    override var mProcessType: Int = GpmProcessType.config2ProcessType(mConfig.getCutMode()?.ordinal ?: 0)

    /**
     * @desc 从服务器端拉取到的下载本地的path列表
     */
    var mDownloadedVideoList: List<DownloadedVideo>? = null

    var mPicturePath2TosKeyMap: Map<String, String>? = null

    /**
     * Only ever moves forward; see updateTaskHighlightStatus.
     */
    override var mTaskHighlightStatus: TaskHighlightProcessStatus = TaskHighlightProcessStatus.IDLE

    var mUploadCompletedMap: MutableMap<String, String> = mutableMapOf()

    /**
     * 业务回调回去的处理
     */
    internal open fun onWrapperCallbackResult(
        gsdkError: GSDKError,
        status: TaskStatus? = null
    ) {
        // The success path dereferences mPostProcessResult with !!, so success must only be
        // reported once a result has been stored.
        if (gsdkError.isSuccess) {
            mWrapperCallback?.onResult(mPostProcessResult!!, status)
        } else {
            // A failure carries a fresh result holding just the task id and the error.
            mWrapperCallback?.onResult(PostProcessResult(mTaskId, gsdkError), status)
        }
    }

    /**
     * 描述:错误码转换成TaskStatus
     */
    internal fun errorCode2TaskStatus(gsdkError: GSDKError): TaskStatus {
        // For example, code -120002 gives PAUSE, while any other nonzero code, such as -129999,
        // gives ERROR.
        return when (gsdkError.code) {
            0 -> TaskStatus.SUCCESS
            -120003 -> TaskStatus.DELETE
            -120002 -> TaskStatus.PAUSE
            else -> TaskStatus.ERROR
        }
    }


    /**
     * getWebTraffic treats status 0 as success.
     */
    interface ExtractVideoCallback<T> {
        fun onResult(status: Int, result: T, e: Throwable?)
    }

    /**
     * 获取流量数据
     */
    override fun getWebTraffic(
        cpJson: String?,
        funcType: FuncType,
        trafficCallback: WebTrafficCallback
    ) {
        Util.debugMonitor(
            "get_web_traffic",
            -1,
        )
        // When mProcessInfo is null nothing is called, so trafficCallback never fires.
        mProcessInfo?.let {
            // Without a timestamp range, the video duration is read first. Only the status of that
            // read is used here; the duration value itself is not.
            if (it.firstTsUs == 0L && it.lastTsUs == 0L) { //没有给入cp开始到结束的参数
                extractVideoDuration(
                    it.orgMp4Path!!,
                    object : ExtractVideoCallback<Long> {
                        override fun onResult(status: Int, result: Long, e: Throwable?) {
                            if (status == 0) { // 成功
                                onGetWebTraffic(
                                    trafficCallback,
                                    funcType,
                                    cpJson
                                )
                            } else {
                                Util.debugMonitor(
                                    "get_web_traffic",
                                    1,
                                    "获取视频时长有异常。" + e?.message,
                                    null,
                                    31
                                )

                                // A failed duration read is reported as failure with zero traffic.
                                trafficCallback.onResult(false, 0f)
                            }
                        }
                    }
                )
            } else {
                onGetWebTraffic(trafficCallback, funcType, cpJson)
            }
        }
    }

    private fun onGetWebTraffic(
        trafficCallback: WebTrafficCallback,
        funcType: FuncType,
        cpJson: String?
    ) {

        // Both sizes stay 0 until onProcess has created the processor, so an earlier estimate is
        // made without them.
        var fragmentBytes = 0L
        var highLightBytes = 0L
        mPostRecordProcessor?.let {
            fragmentBytes = it.localEditorVideoSize
            highLightBytes = it.remoteFragmentsSize
        }

        mProcessInfo?.let {
            var trafficManager = WebTrafficManager(
                mProcessConfig,
                it.orgMp4Path!!,
                fragmentBytes,
                highLightBytes,
                this@HighlightProcessTask
            )

            // A null cpJson is sent as "{}".
            trafficManager.getWebTraffic(
                it.mAppContext!!,
                funcType,
                cpJson ?: "{}",
                mTaskId,
                it.firstTsUs,
                it.lastTsUs,
                object : WebTrafficCallback {
                    // The business callback is called first, then the monitor event is logged with
                    // 0 for success or 1 for failure.
                    override fun onResult(success: Boolean, webtraffic: Float) {
                        trafficCallback.onResult(success, webtraffic)
                        if (success) {
                            Util.debugMonitor("get_web_traffic", 0)
                        } else {
                            Util.debugMonitor("get_web_traffic", 1)
                        }
                    }
                });
        }
    }

    override fun debugProcessMonitor(
        jobName: String,
        isSuccess: Int,
        resultCode: Number,
        resultMessage: Int?,
        cost: Long?,
        size: Int?,
        width: Int?,
        height: Long?,
        uploadTimeStamp: Long,
        objectKey: String,
        fileSize: Int?,
        duration: Int?,
        mode: Int?
    ) {

        // Adds the task-level fields mProcessType, mPauseTimes, mRetryTimes and mTaskId to the
        // caller's values; resultMessage is not forwarded.
        Util.debugProcessMonitor(
            jobName,
            isSuccess,
            mProcessType,
            resultCode,
            mPauseTimes,
            mRetryTimes,
            mTaskId,
            uploadTimeStamp,
            cost,
            size,
            width,
            height,
            objectKey,
            fileSize,
            duration,
            mode
        )
    }

    /**
     * 上传cp.json获取关键时刻信息，结果会缓存到mResponseUploadCpJson
     */
    private fun requestKeyMoment(
        cpJson: String?,
        errorBlock: (GSDKError) -> Unit,
        successBlock: () -> Unit
    ) {
        // A null or empty cpJson fails at once with -129999 and makes no network request.
        if (!TextUtils.isEmpty(cpJson)) {
            Observable.just(0)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    // Blocks the io thread until any earlier request has finished. A second
                    // concurrent query therefore waits, then finds the cached answer and does not
                    // upload again.
                    mNetWorkSemaphore.acquire()
                    // On a cache miss the upload needs a non-null mProcessInfo with orgMp4Path,
                    // and extraInfo falls back to "{}".
                    if (mResponseUploadCpJson == null) {
                        //这里是已经获取到的cpjson缓存里面不存在的意思
                        VideoNet(mProcessConfig).uploadCpJson(
                            cpJson!!,
                            mProcessInfo?.orgMp4Path!!,
                            mTaskId,
                            mReplayTraceId,
                            mProcessConfig.extraInfo ?: "{}"
                        )
                    } else {
                        Observable.just(mResponseUploadCpJson!!)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<AiBuildInfoList> {
                    // Runs on the main thread. The answer is cached before the permit is released
                    // so that a waiting request sees it, and successBlock then reads it from the
                    // field.
                    override fun onNext(it: AiBuildInfoList) {
                        mResponseUploadCpJson = it
                        mNetWorkSemaphore.release()
                        successBlock()
                    }

                    override fun onComplete() {
                    }

                    // The permit must also be released on failure, otherwise every later request
                    // would block in acquire. The throwable is converted to a GSDKError by
                    // PostRecordProcessor.
                    override fun onError(e: Throwable) {
                        mNetWorkSemaphore.release()
                        e.printStackTrace()
                        Util.debugLog("isHadHighlight error !", e)
                        errorBlock.invoke(
                            PostRecordProcessor.getPostProcessGSDKError(e)
                        )
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                }
                )
        } else {
            errorBlock.invoke(WrapperGSDKError(-129999, msg = "cpJson is empty"))
        }
    }

    /**
     * 获取关键时刻的判断。可根据具体的结果，返回不同时机的
     */
    override fun hasKeyMoment(
        cpJson: String?,
        callback: QueryKeyMomentCallback
    ) {
        // Starts the tracker's timing before the request.
        mProcessTracker.checkStart()
        val wrappedCallback = HasKeyMomentWrapperCallback(this, callback)
        requestKeyMoment(
            cpJson,
            HasKeyMomentLambda(wrappedCallback),
            {
                // Reads the cached answer; mCutMode must be set here because of the !! uses.
                mResponseUploadCpJson?.let {
                    // Reports success together with whether the current cut mode has key moments,
                    // every template extra, and the range list built by toRangeList.
                    wrappedCallback.onResult(
                        WrapperGSDKError.toSuccess(),
                        Companion.hasKeyMoment(it, mCutMode!!),
                        it.templateInfoInfoList.map { info -> info.templateExtra },
                        toRangeList(it, mCutMode!!)
                    )
                }
            })
    }

    /**
     * 获取集锦的判断
     */
    override fun hasCollection(
        cpJson: String?,
        callback: QueryCollectionCallback
    ) {
        // Starts the tracker's collection timing.
        mProcessTracker.checkCollectionStart()
        val wrappedCallback = HasCollectionWrapperCallback(this, callback)
        requestKeyMoment(
            cpJson,
            HasCollectionLambda(wrappedCallback),
            {
                mResponseUploadCpJson?.let {
                    // A missing aliasId is reported as an empty string.
                    wrappedCallback.onResult(
                            WrapperGSDKError.toSuccess(),
                            Companion.hasCollection(it, mCutMode!!),
                            it.aliasId ?: "",
                            toCollectionList(it, mCutMode!!).toMutableList()
                    )
                }
            })
    }

    override fun getTaskId(): String {
        return this.mTaskId
    }

    override fun startProcess(callback: PostProcessCallback) {
        // The wrapper is set before checkPreClickProcess so that a deleted or finished task can
        // report its outcome through it.
        this.mPostProcessCallback = callback
        this.mWrapperCallback = StartProcessCallback(
            this,
            mPostProcessCallback!!
        )
        if (!checkPreClickProcess()) {
            return
        }
        // The action depends on the status: PAUSE or CLICK_PAUSE gives "resume_process", ERROR
        // gives "retry_process", and anything else gives "process". For example, IDLE gives
        // "process" with mGpmBeginEventStatus 0.
        val action = when (mTaskStatus) {
            TaskStatus.PAUSE,
            TaskStatus.CLICK_PAUSE -> {
                mGpmBeginEventStatus = 1
                "resume_process"
            }
            TaskStatus.ERROR -> {
                mGpmBeginEventStatus = 1
                "retry_process"
            }
            else -> {
                mGpmBeginEventStatus = 0
                "process"
            }
        }
        // Set before queueing, so a second startProcess is rejected by checkPreClickProcess, and
        // checkPreProcess lets the runnable go ahead unless a pause or delete has arrived in
        // between.
        mTaskStatus = TaskStatus.CLICK_PROCESS
        val startProcessTaskRunnable = ProcessTaskRunnable(this, action)
        // needToAdd returns true in this class, so the runnable waits in HighlightManager's queue;
        // a subclass returning false would run it at once on the calling thread.
        if (needToAdd()) {
            HighlightManager.putHighlightTaskInQueue(
                startProcessTaskRunnable
            )
        } else {
            startProcessTaskRunnable.run()
        }
    }

    fun onProcess(action: String) {
        // The processor is built once and reused for later resumes and retries. Without
        // mProcessInfo it stays null and callProcess does nothing.
        if (mPostRecordProcessor == null) {
            mProcessInfo?.let {
                mPostRecordProcessor = PostRecordProcessor(
                    it.mAppContext!!,
                    mProcessConfig, it.orgMp4Path!!, mCpJson, it.firstTsUs,
                    it.lastTsUs, this@HighlightProcessTask
                )
            }
        }
        mTaskStatus = TaskStatus.PROCESS
        setTaskStatusLiveData(false)
        // The start time is handed to OnProcessSubscriber along with the action.
        val stMills = System.currentTimeMillis()
        //开始生成
        Util.debugLog("ProcessingJob start, stMills: $stMills")
        val processTaskSubscriber =
            OnProcessSubscriber(
                this,
                stMills,
                action
            )
        /*如果GPM统计没有在进行，并且这个processTask不是恢复或重试，则开启GPM埋点的统计*/
        if (!GPM.processGPMing.get() && mGpmBeginEventStatus != 1) {
            GPM.gpmQualityCollect("gpm_collect_gsdk_replay_process", 0)
        }
        // Each progress update is also forwarded to the wrapper callback.
        callProcess(
            processTaskSubscriber,
            object : IProgressableInner {
                override fun onProgress(progress: Float) {
                    super.onProgress(progress)
                    mWrapperCallback?.onProgress(progress)
                }
            }
        )
    }

    /**
     * 直接调用processer生成相关
     */
    protected open fun callProcess(
        fileDownloadTaskObserver: SingleObserver<List<DownloadedVideo>>,
        progressCallback: IProgressableInner
    ) {
        mPostRecordProcessor?.process(
            fileDownloadTaskObserver,
            progressCallback
        )
    }

    /**
     * Returns true only when e is a TaskProcessException, meaning processing was interrupted on
     * purpose. In that case it frees the queue for the next task, turns CLICK_PAUSE into PAUSE
     * (tracker end 3) or CLICK_DELETE into DELETE (tracker end 4, task removed from the map), and
     * leaves any other status unchanged. Any other exception returns false.
     */
    internal fun checkTaskProcessException(
        e: Exception,
        jobName: String,
        startTime: Long,
        script: String = ""
    ): Boolean {
        if (e is TaskProcessException) {
            Util.debugLog(
                "高光处理主动中断， mProcessTaskAction = ${mTaskStatus}, " +
                        "TaskHighlightStatus = ${e.taskHighlightProcessStatus}"
            )
            if (needToAdd()) {
                HighlightManager.executeNextHighlightTask()
            }
            when (mTaskStatus) {
                TaskStatus.CLICK_PAUSE -> {
                    Util.debugMonitor(jobName, 1, script, null, 115)
                    mProcessTracker.totalEnd(3)
                    mTaskStatus = TaskStatus.PAUSE
                }
                TaskStatus.CLICK_DELETE -> {
                    Util.debugMonitor(jobName, 1, script, null, 116)
                    mProcessTracker.totalEnd(4)
                    mTaskStatus = TaskStatus.DELETE
                    HighlightManager.removeHighlightTaskInMap(
                        mTaskId,
                        mPostRecordProcessor?.dataHolder
                    )
                }
                else -> {
                }
            }
            return true
        }
        return false
    }

    /**
     * 检查准备生成的任务状态
     */
    protected fun checkPreClickProcess(): Boolean {
        // DELETE reports -120003 and SUCCESS reports success again, both without restarting.
        // CLICK_PROCESS or PROCESS returns false silently, so a task already started or queued is
        // not started twice.
        if (mTaskStatus == TaskStatus.DELETE) {
            onWrapperCallbackResult(
                // 还没有回调业务，回调当前任务
                WrapperGSDKError(-120003)
            )
            return false
        } else if (mTaskStatus == TaskStatus.SUCCESS) {
            onWrapperCallbackResult(
                // 还没有回调业务，回调当前任务
                WrapperGSDKError.toSuccess()
            )
            return false
        } else if (mTaskStatus == TaskStatus.CLICK_PROCESS || mTaskStatus == TaskStatus.PROCESS) {
            return false
        }
        return true
    }

    private fun setTaskStatusLiveData(changed: Boolean) {
        // setValue is only allowed on the main thread; postValue is used from any other thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            mTaskStatusChangedLiveData.value = changed
        } else {
            mTaskStatusChangedLiveData.postValue(changed)
        }
    }

    /**
     * 检查开始运行的任务状态是否正常，非正常返回false，正常继续跑
     */
    internal fun checkPreProcess(jobName: String): Boolean {
        // The queued runnable continues only while the status is still CLICK_PROCESS. A pause or
        // delete that arrived while it waited is turned into PAUSE or DELETE, and any other status
        // is reported as -129999. In every false case the next queued task is started.
        if (mTaskStatus == TaskStatus.CLICK_PROCESS) {
            return true
        }
        when (mTaskStatus) {
            TaskStatus.CLICK_PAUSE -> {
                mTaskStatus = TaskStatus.PAUSE
            }
            TaskStatus.CLICK_DELETE -> {
                mTaskStatus = TaskStatus.DELETE
            }
            else -> {
                val errorMessage =
                    "call checkTaskStatusInStart(), mTaskStatus = $mTaskStatus 为异常值！"
                // 防御性代码
                onWrapperCallbackResult(
                    gsdkError = WrapperGSDKError(
                        -129999,
                        msg = errorMessage
                    )
                )
            }
        }
        if (needToAdd()) {
            HighlightManager.executeNextHighlightTask()
        }
        return false
    }

    /**
     * 暂停
     */
    override fun pauseProcess(): Boolean {
        // Only a running task can be paused. The request is counted in mPauseTimes and reported as
        // -120002, with CLICK_PAUSE handed to the wrapper callback, and true is returned.
        Util.debugLog("pauseProcess(), mTaskStatus = $mTaskStatus!")
        if (!mTaskStatus.isRunning()) {
            return false
        }
        mPauseTimes += 1
        val errorResult = WrapperGSDKError(-120002)
        onWrapperCallbackResult(
            gsdkError = errorResult,
            status = TaskStatus.CLICK_PAUSE
        )
        setTaskStatusLiveData(true)
        return true
    }

    override fun deleteProcess() {
        Util.debugLog("deleteProcess(), mTaskStatus = $mTaskStatus!")
        // A task that is not running is deleted at once and removed from the task map; a running
        // one becomes CLICK_DELETE and is finished off when processing next checks its status.
        mTaskStatus = if (!mTaskStatus.isRunning()) {
            HighlightManager.removeHighlightTaskInMap(
                mTaskId,
                mPostRecordProcessor?.dataHolder
            )
            TaskStatus.DELETE
        } else {
            TaskStatus.CLICK_DELETE
        }
        // Drops the client video info and progress kept under the processor's aliasId.
        mPostRecordProcessor?.let {
            HighlightManager.clientVideoInfoMap.remove(it.dataHolder.aliasId)
            HighlightManager.videoProgressMap.remove(it.dataHolder.aliasId)
        }
        onWrapperCallbackResult(
            gsdkError = WrapperGSDKError(-120003),
            status = mTaskStatus
        )
        setTaskStatusLiveData(true)
    }

    /**
     * 恢复生成
     */
    override fun resumeProcess(): Boolean {
        Util.debugLog("resumeProcess(), mTaskStatus = $mTaskStatus!")
        // Resuming is allowed from any non-running status except IDLE, for example PAUSE or ERROR,
        // and every resume counts in mRetryTimes, including one after a pause.
        if (!mTaskStatus.isRunning() && mTaskStatus != TaskStatus.IDLE) { //如果不是运行中，并且状态不是初始化，则可以执行
            mRetryTimes += 1
            doResume()
            return true
        }
        return false
    }

    protected open fun doResume() {
        // Needs a callback stored by an earlier startProcess.
        startProcess(mPostProcessCallback!!)
    }

    /**
     * 业务主动保存
     */
    override fun saveToServer(
        saveToServerCallback: SaveToServerCallback
    ) {
        Util.debugMonitor("save_to_server", -1)
        // Without a processor, that is before onProcess, saveToServerCallback is never called.
        mPostRecordProcessor?.saveToServer(
            mProcessConfig, SaveToServerCallbackWrapper(
                saveToServerCallback
            )
        )
    }

    fun isProcessStatus(): Boolean {
        return mTaskStatus == TaskStatus.PROCESS
    }

    fun updateTaskHighlightStatus(taskHighLightStatus: TaskHighlightProcessStatus) {
        Util.debugLog(
            "call updateTaskHighlightStatus(), " +
                    "taskHighLightStatus = $taskHighLightStatus, " +
                    "processTask.mTaskHighlightStatus = $mTaskHighlightStatus, " +
                    "processTask.mProcessTaskAction = $mTaskStatus"
        )
        // Enum values compare by ordinal, so a stage lower than or equal to the current one is
        // ignored.
        if (mTaskHighlightStatus < taskHighLightStatus) {
            mTaskHighlightStatus = taskHighLightStatus
        }
    }

    fun needProcess(taskHighLightStatus: TaskHighlightProcessStatus): Boolean {
        // True when the given stage lies beyond the one already reached.
        return mTaskHighlightStatus < taskHighLightStatus
    }

    /**
     * Accumulates progress: for example, mProgress 0.5 plus progress 0.4 times factor 0.5 gives
     * 0.7.
     */
    fun appendProgress(progress: Float, factor: Float) {
        mProgress += (progress * factor)
        if (mProgress >= 1) {
            mProgress = 1f
        }

        // The posted lambda reads mProgress when it runs, so it may report a later value than this
        // call produced.
        mMainHandler.post {
            mPostProcessCallback?.onProgress(mProgress)
        }
    }

    fun alignChainProgress(
        chainProgress: ChainProgress,
        progress: Float
    ) {
        // For example, startProgress 0.3 plus progress 0.4 times factor 0.5 gives 0.5. Any value
        // not above the current one is dropped, so progress never goes backward.
        val newProgress = chainProgress.startProgress + (progress * chainProgress.progressFactor)
        if (mProgress >= newProgress) {
            return
        }

        mProgress = newProgress
        if (mProgress > 1) {
            mProgress = 1f
        }

        mMainHandler.post {
            mPostProcessCallback?.onProgress(mProgress)
        }
    }

    /**
     * An absolute value rather than a chain offset: for example, 0.8 times 0.5 gives 0.4, which is
     * ignored when mProgress is already 0.6.
     */
    fun alignProgress(progress: Float, factor: Float = 1f) {
        val newProgress = progress * factor
        if (mProgress >= newProgress) {
            return
        }

        mProgress = newProgress
        if (mProgress > 1) {
            mProgress = 1f
        }

        mMainHandler.post {
            mPostProcessCallback?.onProgress(mProgress)
        }
    }

    /**
     * Unlike the align methods, this can lower progress; only an unchanged value is skipped.
     */
    fun setProgress(progress: Float, factor: Float = 1f) {
        val newProgress = progress * factor
        if (mProgress == newProgress) {
            return
        }

        mProgress = newProgress
        if (mProgress >= 1) {
            mProgress = 1f
        }

        mMainHandler.post {
            mPostProcessCallback?.onProgress(mProgress)
        }
    }

    /**
     * Reports mProgress plus diff times factor, clamped to 1, without storing it, so mProgress
     * keeps its old value for later calls.
     */
    fun addProgress(
        diff: Float,
        factor: Float
    ) {
        var progress = (mProgress + (diff * factor))
        if (progress >= 1) {
            progress = 1f
        }
        mMainHandler.post {
            mPostProcessCallback?.onProgress(progress)
        }
    }

    fun cleanProgress() {
        mProgress = 0f
    }

    fun extractVideoDuration(
        videoPath: String,
        callback: ExtractVideoCallback<Long>
    ) {
        // The duration is read on Util.worker, and the result is delivered to the callback on the
        // main thread.
        Observable.create(VideoDurationSubscribe(videoPath))
            .subscribeOn(Schedulers.from(Util.worker))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                VideoDurationObserver(
                    callback
                )
            )
    }

    /**
     * Returns an empty list when hasKeyMoment is false. AI mode maps buildInfoList and CLIENT mode
     * maps patterns, each with the start shifted by one (startTm 10 becomes 11). COLLECTION mode
     * can pass hasKeyMoment through remoteList but still falls to the empty branch.
     */
    private fun toRangeList(
        data: AiBuildInfoList,
        cutMode: CutMode
    ): List<ReplayRangeInfo> {
        if (!Companion.hasKeyMoment(data, cutMode)) {
            return ArrayList()
        }
        return when (cutMode) {
            CutMode.AI -> {
                data.buildInfoList.map {
                    ReplayRangeInfo(
                        it.startTm + 1,
                        it.endTm,
                        it.name,
                        it.aliasId,
                        it.highlightName
                    )
                }
            }

            CutMode.CLIENT -> {
                data.patterns.map {
                    ReplayRangeInfo(
                        it.startTm + 1,
                        it.endTm,
                        it.name,
                        it.aliasId,
                        it.highlightName
                    )
                }
            }

            else -> {
                ArrayList()
            }
        }
    }

    /**
     * Unlike toRangeList, the start time is not shifted. A list is returned only in COLLECTION
     * mode with a non-empty buildInfoList.
     */
    private fun toCollectionList(
            data: AiBuildInfoList,
            cutMode: CutMode
    ): List<ReplayRangeInfo> {
        if (!Companion.hasCollection(data, cutMode)) {
            return ArrayList()
        }
        return data.buildInfoList.map {
            ReplayRangeInfo(
                    it.startTm,
                    it.endTm,
                    it.name,
                    it.aliasId,
                    it.highlightName
            )
        }
    }

    /**
     * Subclasses may override this to skip HighlightManager's queue; that would also skip
     * executeNextHighlightTask in checkPreProcess and checkTaskProcessException.
     */
    override fun needToAdd(): Boolean {
        return true
    }

    companion object {

        /**
         * 判断是否有关键时刻
         */
        fun hasKeyMoment(buildData: AiBuildInfoList, cutMode: CutMode): Boolean {
            // Each mode checks its own list: AI uses buildInfoList, CLIENT uses patterns, and
            // COLLECTION uses remoteList. Any other mode returns false.
            return when (cutMode) {
                CutMode.AI -> {
                    buildData.buildInfoList.isNotEmpty()
                }
                CutMode.CLIENT -> {
                    buildData.patterns.isNotEmpty()
                }
                CutMode.COLLECTION -> {
                    buildData.remoteList.isNotEmpty()
                }
                else -> {
                    false
                }
            }
        }

        /**
         * 判断是否可以生成集锦
         */
        fun hasCollection(buildData: AiBuildInfoList, cutMode: CutMode): Boolean {
            // Collection mode alone qualifies, and only when buildInfoList (not remoteList) is
            // non-empty.
            return cutMode == CutMode.COLLECTION && buildData.buildInfoList.isNotEmpty()
        }
    }
}
