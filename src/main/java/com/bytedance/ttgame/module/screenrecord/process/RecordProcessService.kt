/*
 * Serves as the module's entry point for recorded-video post-processing: it sets the module up,
 * creates highlight processing tasks, drives them by id and runs the related network and cache
 * requests. init must run first. It stores the context, editor service and download service in
 * companion fields, loads native libraries on a worker and gives VideoNet its network API.
 * generateHighlightTask registers a task in HighlightManager under a millisecond trace id, and the
 * per-task methods look the task up by that id and forward to it; an unknown id yields an error
 * code, false or "" instead. Network and file work runs as RxJava chains subscribed on the io
 * scheduler and observed on the main thread, with results handed to small consumer and observer
 * objects. Most public methods are wrapped in moduleApiMonitor.onApiEnter and onApiExit calls that
 * carry identical descriptor strings, and every early return repeats the exit call.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.InnerVideoFileInfo
import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.VEResManager
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.AudioEngineType
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback
import com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback
import com.bytedance.ttgame.module.screenrecord.api.FetchOtherVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.FetchVideoListCallback
import com.bytedance.ttgame.module.screenrecord.api.FuncType
import com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback
import com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback
import com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback
import com.bytedance.ttgame.module.screenrecord.api.IProcessInjector
import com.bytedance.ttgame.module.screenrecord.api.IProgressCallback
import com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService
import com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService
import com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService
import com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.QueryPictureListCallback
import com.bytedance.ttgame.module.screenrecord.api.QueryShareInfoCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerResult
import com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback
import com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo
import com.bytedance.ttgame.module.screenrecord.api.VideoInfo
import com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback
import com.bytedance.ttgame.module.screenrecord.download.DownloadWrapper
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.StorageManager
import com.bytedance.ttgame.module.screenrecord.net.INetApi
import com.bytedance.ttgame.module.screenrecord.net.NetApiIDefaultmpl
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import com.bytedance.ttgame.module.screenrecord.net.model.FetchMarketingResponse
import com.bytedance.ttgame.module.screenrecord.task.PictureProcessTask
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The instance holds only the API monitor; all configuration and shared state sit in the companion
 * object, so separate instances see the same context, services and flags, and the most recent init
 * or setInjector call wins.
 */
class RecordProcessService : IRecordProcessService {

    /**
     * Receives paired enter and exit reports from the public methods, each naming the module, the
     * interface, this class, the method, its parameter type names and its return type name; these
     * strings are literal and must be updated by hand if a signature changes.
     */
    val moduleApiMonitor = ModuleApiMonitor()

    /**
     * Process-wide state that init, indieInit and setInjector write and the task code reads;
     * generateHighlightTask, for example, copies mAppContext from here into every new task's
     * ProcessInfo.
     */
    companion object {
        // Assigned only by init; indieInit passes null, so the indie path leaves this field null
        // even if an earlier init had set it.
        var downloadService: IReplayDownloadService? = null

        // Written only through setInjector; a null argument clears it.
        var processInjector: IProcessInjector? = null
        // Null until init runs. generateHighlightTask returns "" while it is null, and the
        // library-loading block queued by init dereferences it with !!, which is why init assigns
        // it before queuing that block.
        var mAppContext: Context? = null
        var isLoadedSo = false

        // 是否已拉取过上次未完成的高光任务
        var hasFetchedPendingHighlight = false

        private const val ERROR_NETWORK = -1

        // Both init paths write this field. While it is null, generateHighlightTask refuses
        // CutMode.CLIENT and returns "", because client-side composition needs the editor.
        var veEditorService: IVEVideoEditorService? = null
    }

    /**
     * Converts the loosely typed editor object with a safe cast, so an object that does not
     * implement IVEVideoEditorService becomes null rather than throwing. It then runs the full
     * init with no download service. netLibrary is passed through as iNetApi, so if it is not null
     * it must implement INetApi, because init casts it without a check.
     */
    override fun indieInit(context: Context, netLibrary: Any?, vEImpl: Any?) {
        veEditorService = vEImpl as? IVEVideoEditorService
        init(context, netLibrary, veEditorService, null)
    }

    /**
     * 存放一些工程必要信息
     */
    override fun init(
        context: Context,
        iNetApi: Any?,
        iveVideoEditorService: IVEVideoEditorService?,
        iReplayDownloadService: IReplayDownloadService?
    ) {
        // Opens the monitored section; the exit call near the end of the method repeats the same
        // module, interface, class, method and signature strings so the two reports can be
        // matched.
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "init",
            arrayOf(
                "android.content.Context",
                "java.lang.Object",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService"
            ),
            "void"
        )
        // Logs the call, then stores the three values before anything below reads them.
        Util.debugLog("RecordProcessService init")
        // Must precede Util.worker.execute, since the queued block reads this field rather than
        // the context parameter.
        mAppContext = context
        veEditorService = iveVideoEditorService
        // A null iReplayDownloadService is stored as is and clears any earlier value.
        downloadService = iReplayDownloadService
        // The three native libraries of the video editor load on the worker in this order, then
        // the uploader's library (LoadSoRunnable, which alone sets isLoadedSo). init returns
        // before any of this finishes.
        Util.worker.execute {
            // Each loadRepairedLibrary call receives the application context through the companion
            // field assigned above.
            Util.loadRepairedLibrary(mAppContext!!, "iescamera_proguard")
            Util.loadRepairedLibrary(mAppContext!!, "c++_shared")
            Util.loadRepairedLibrary(
            mAppContext!!,
            "veffects_aweme_gsdk"
            )

            // LoadSoRunnable.run is called directly, so it runs on the same worker thread after
            // the three loadRepairedLibrary calls return rather than on a thread of its own.
            LoadSoRunnable.run()
        }
        // 资源路径
        VEResManager.initDirs(context)

        // 联网库
        val netApi: INetApi = (iNetApi ?: NetApiIDefaultmpl(ReplayManager.sNetClient!!)) as INetApi
        // The object handed to VideoNet is the caller's iNetApi when one is given. Otherwise it is
        // a NetApiIDefaultmpl wrapping ReplayManager.sNetClient, which must already be non-null at
        // this point because it is dereferenced with !!.
        VideoNet.init(netApi)
        // This exit report is made as soon as the synchronous setup finishes, while the queued
        // library loading may still be running.
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "init",
            arrayOf(
                "android.content.Context",
                "java.lang.Object",
                "com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService",
                "com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService"
            ),
            "void"
        )
    }

    /**
     * Stores the injector in the companion object. No other state changes, so it can be called
     * before or after init.
     */
    override fun setInjector(processInjector: IProcessInjector?) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "setInjector",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.IProcessInjector"),
            "void"
        )
        // The Companion qualifier is needed because the parameter has the same name and would
        // otherwise shadow the field.
        Companion.processInjector = processInjector
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "setInjector",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.IProcessInjector"),
            "void"
        )
    }

    /**
     * Runs at most once per process: the first call queries the server for every highlight query
     * id HighlightManager reports as pending and returns the matching task ids at once, before any
     * query completes. Each query's result reaches the caller through a
     * LastPendingHighlightObserver that invokes the given callback. Later calls return an empty
     * list and start nothing. The method also sets up the storage, VE resource and post-processing
     * directories, so it does not depend on init having run.
     */
    override fun fetchLastPendingHighlightVideos(
        application: Application,
        callback: PostProcessCallback
    ): List<String> {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchLastPendingHighlightVideos",
            arrayOf(
                "android.app.Application",
                "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"
            ),
            "java.util.List"
        )
        // After the first call, every call takes this branch and returns a new empty list with no
        // queries.
        if (hasFetchedPendingHighlight) {
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "fetchLastPendingHighlightVideos",
                arrayOf(
                    "android.app.Application",
                    "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"
                ),
                "java.util.List"
            )
            return ArrayList()
        }
        // The flag is set before any directory setup or query starts, so if a later step throws,
        // further calls still return the empty list instead of retrying.
        hasFetchedPendingHighlight = true
        StorageManager.initDirs(application)
        VEResManager.initDirs(application)
        // StorageManager.initDirs must run before this line, because rootDir is read with !! here.
        PostRecordProcessor.initDirs(application, StorageManager.rootDir!!)
        // One VideoNet instance, built from a ProcessConfig of empty strings, nulls and zeros,
        // serves every query below and is also passed to each observer.
        val net = VideoNet(ProcessConfig("", null, null, null, 0, "", 0))
        // The map's keys are the server query ids to poll, and its values are the task ids
        // returned to the caller.
        val pendingHighlightQueryIdMap =
            HighlightManager.fetchPendingHighlightQueryIdMap(application)
        val highlightQueryIds: Set<String> = pendingHighlightQueryIdMap.keys
        val highlightTaskIds: Collection<String> = pendingHighlightQueryIdMap.values
        if (ReplayManager.debug) {
            Util.debugWarning("fetchLastPendingHighlightVideos queryIds: $highlightQueryIds")
        }
        // Reports how many pending query ids were found; the value passes through debugMonitor
        // even when debug logging is off.
        Util.debugMonitor("fetch_last_pending_videos", -1, null, "queryIds sz: " + highlightQueryIds.size)
        // One subscription is made per query id, with the request on io and the observer on the
        // main thread. Nothing keeps the subscriptions, so they cannot be cancelled from this
        // class. Each observer receives the whole map, not just its own entry.
        for (queryId in highlightQueryIds) {
            net.queryProcessedVideos(queryId, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LastPendingHighlightObserver(queryId, pendingHighlightQueryIdMap, callback, application, net))
        }
        // Copying the values view detaches the returned list from the map, so later changes to the
        // map do not alter what the caller holds. Example: {q1→t1, q2→t2} returns [t1, t2]
        // immediately, with two queries still in flight.
        val taskIds = highlightTaskIds.toMutableList()
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchLastPendingHighlightVideos",
            arrayOf(
                "android.app.Application",
                "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"
            ),
            "java.util.List"
        )
        return taskIds
    }

    /**
     * Returns the new task's id, or "" when init has not supplied a context or when client cut
     * mode is requested with no editor service. Before it creates the task, it repairs missing
     * directories so the task gets usable paths even if setup ran out of order.
     */
    override fun generateHighlightTask(config: ProcessConfig): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "generateHighlightTask",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"),
            "java.lang.String"
        )
        // Only the context is checked here; a null editor service matters only for CutMode.CLIENT,
        // which is tested further down.
        if (mAppContext == null) {
            Util.errorLog("mAppContext is null, call init first!")
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "generateHighlightTask",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"),
                "java.lang.String"
            )
            // An empty string is the failure signal; callers must not pass "" on as a task id.
            return ""
        }

        // 这里手动做了资源目录初始化的保护操作，防止在非正常调用顺序下出现空指针的情况
        if (StorageManager.rootDir == null) {
            // Runs only when StorageManager has no root yet. It must come first because
            // PostRecordProcessor.initDirs below reads StorageManager.rootDir with !!.
            StorageManager.initDirs(mAppContext!!)
        }
        // A null rootDir means PostRecordProcessor was never set up.
        val isNeedRetryResDir = PostRecordProcessor.rootDir == null
        // `== false` is true only when the File object exists but the folder is missing on disk; a
        // null resultDir makes the expression null and does not trigger a retry by itself.
        val isNeedRetryResultDir = PostRecordProcessor.resultDir?.exists() == false
        // Same rule as for resultDir. Example: the download folder was deleted after setup, so
        // downloadDir.exists() is false and both directory setups run again.
        val isNeedRetryDownloadDir = PostRecordProcessor.downloadDir?.exists() == false

        // Any single trigger re-runs both VE resource and post-processing directory setup; the
        // calls are made even if only one folder is missing.
        if (isNeedRetryResDir || isNeedRetryResultDir || isNeedRetryDownloadDir) {
            VEResManager.initDirs(mAppContext!!)
            PostRecordProcessor.initDirs(mAppContext!!, StorageManager.rootDir!!)
        }
        // 客户端合成需要 veEditorService
        if (config.cutMode == CutMode.CLIENT && veEditorService == null) {
            // This refusal writes no log, unlike the missing-context case above.
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "generateHighlightTask",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"),
                "java.lang.String"
            )
            return ""
        }
        // The id is the current time in milliseconds written as a decimal string. Two calls within
        // the same millisecond produce the same id, and the second task replaces the first in
        // mProcessTaskMap.
        val mTaskTraceId = System.currentTimeMillis().toString()
        // The internal Config copies cut mode, server id, role id, audio path, both offsets and
        // the upload speed limit from the caller's config. Its first argument is null, the audio
        // engine is always UNITY and the last value is -1L.
        val configParams = Config(
            null,
            config.cutMode,
            config.serverId,
            config.roleId,
            AudioEngineType.UNITY,
            config.audioPath,
            config.videoOffset,
            config.audioOffset,
            config.uploadMaxSpeed,
            -1L
        )
        // The task receives both the derived Config and the original ProcessConfig, together with
        // the trace id.
        val task = HighlightManager.createProcessTask(configParams, mTaskTraceId, config)
        // A fresh ProcessInfo is attached before registration and filled in the apply block below.
        task.mProcessInfo = IProcessTask.ProcessInfo()
        // The caller's info JSON is kept on the task; hasKeyMoment, hasCollection and
        // getWebTraffic later pass it back to the task.
        task.mCpJson = config.infoJson
        // The task is registered under the returned id; every per-task method in this class finds
        // it through HighlightManager.obtainBaseProcessTask using that id.
        HighlightManager.mProcessTaskMap.put(mTaskTraceId, task)
        // The safe call always succeeds here, because mProcessInfo was assigned just above.
        task.mProcessInfo?.apply {
            editorResPath = StorageManager.editorResPath
            orgMp4Path = config.videoPath
            // Inside apply, a bare mAppContext would refer to the ProcessInfo property itself, so
            // the companion field must be named through the class.
            mAppContext = RecordProcessService.mAppContext
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "generateHighlightTask",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"),
            "java.lang.String"
        )
        return mTaskTraceId
    }

    /**
     * Forwards to the task together with its stored cp JSON; the task decides when to answer. An
     * unknown id is answered at once, on the calling thread, with error -120008, false and two
     * empty lists.
     */
    override fun hasKeyMoment(taskId: String, callback: QueryKeyMomentCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "hasKeyMoment",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback"
            ), "void"
        )
        // Returns null when the id is unknown, for example "" from a failed generateHighlightTask
        // or an id whose task was replaced.
        val iProcessTask = HighlightManager.obtainBaseProcessTask(taskId)
        if (iProcessTask != null) {
            iProcessTask.hasKeyMoment(iProcessTask.mCpJson, callback)
        } else {
            Util.debugLog("call hasKeyMoment, taskId = $taskId not associate with a task!")
            callback.onResult(
                WrapperGSDKError(-120008) as GSDKError, false,
                ArrayList(), ArrayList()
            )
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "hasKeyMoment",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback"
            ),
            "void"
        )
    }

    /**
     * Only a COLLECTION task asks its own logic. Any other task is answered at once with success
     * and false, which means "no collection" without being an error. An unknown id gets -120008
     * and false.
     */
    override fun hasCollection(taskId: String, callback: QueryCollectionCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "hasCollection",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback"
            ), "void"
        )
        val iProcessTask = HighlightManager.obtainBaseProcessTask(taskId)
        if (iProcessTask != null) {
            // only collection task will query
            if (iProcessTask.mCutMode == CutMode.COLLECTION) {
                iProcessTask.hasCollection(iProcessTask.mCpJson, callback)
            } else {
                // Success with false lets a caller treat non-collection tasks exactly like
                // collection tasks that found nothing.
                callback.onResult(WrapperGSDKError.toSuccess() as GSDKError, false)
            }
        } else {
            Util.debugLog("call hasCollection, taskId = $taskId not associate with a task!")
            callback.onResult(
                WrapperGSDKError(-120008) as GSDKError,
                false
            )
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "hasCollection",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback"
            ),
            "void"
        )
    }

    /**
     * Behaves like hasCollection but is keyed on PICTURE mode. The answer comes from the task's
     * own hasPictureList, which receives only the callback and not the cp JSON.
     */
    override fun hasPictureList(taskId: String, callback: QueryPictureListCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "hasPictureList",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.QueryPictureListCallback"
            ),
            "void"
        )
        val iProcessTask = HighlightManager.obtainBaseProcessTask(taskId)
        if (iProcessTask != null) {
            // only picture task will query
            if (iProcessTask.mCutMode == CutMode.PICTURE) {
                // Relies on every PICTURE-mode task being a PictureProcessTask; any other class in
                // that mode would make this cast throw ClassCastException.
                val pictureTask = (iProcessTask as PictureProcessTask)
                pictureTask.hasPictureList(callback)
            } else {
                // A task in any other mode is answered at once with success and false.
                callback.onResult(WrapperGSDKError.toSuccess() as GSDKError, false)
            }
        } else {
            Util.debugLog("call hasPictureList, taskId = $taskId not associate with a task!")
            callback.onResult(
                WrapperGSDKError(-120008) as GSDKError,
                false
            )
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "hasPictureList",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.QueryPictureListCallback"
            ),
            "void"
        )
    }

    /**
     * The lint suppression covers the discarded Disposable, so the request cannot be cancelled
     * once started. All arguments, nulls included, go to VideoNet unchanged, and the consumers
     * report to the callback on the main thread.
     */
    @SuppressLint("CheckResult")
    override fun queryShareInfo(
        queryId: String?, scene: Int, imageId: String?, extension: JSONObject?,
        callback: QueryShareInfoCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "queryShareInfo",
            arrayOf(
                "java.lang.String",
                "int",
                "java.lang.String",
                "org.json.JSONObject",
                "com.bytedance.ttgame.module.screenrecord.api.QueryShareInfoCallback"
            ),
            "void"
        )
        VideoNet.queryShareInfo(queryId, scene, imageId, extension)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(QueryShareInfoSuccessConsumer(callback), QueryShareInfoErrorConsumer(callback))
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "queryShareInfo",
            arrayOf(
                "java.lang.String",
                "int",
                "java.lang.String",
                "org.json.JSONObject",
                "com.bytedance.ttgame.module.screenrecord.api.QueryShareInfoCallback"
            ),
            "void"
        )
    }

    /**
     * Returns the task's replay trace id, or "" when the id is unknown; it makes no network call
     * and waits on nothing.
     */
    override fun getReplayTrackIdForTask(taskId: String): String {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "getReplayTrackIdForTask",
            arrayOf("java.lang.String"),
            "java.lang.String"
        )
        val iProcessTask = HighlightManager.obtainBaseProcessTask(taskId)
        if (iProcessTask != null) {
            // The value is read once, at call time, and is not tracked afterwards.
            val replayTraceId = iProcessTask.mReplayTraceId
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "getReplayTrackIdForTask",
                arrayOf("java.lang.String"),
                "java.lang.String"
            )
            return replayTraceId
        } else {
            Util.debugLog("call getReplayTrackIdForTask, taskId = $taskId not associate with a task!")
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "getReplayTrackIdForTask",
            arrayOf("java.lang.String"),
            "java.lang.String"
        )
        return ""
    }

    /**
     * Forwards the function type and the task's cp JSON to the task. An unknown id is answered
     * immediately with false and 0f.
     */
    override fun getWebTraffic(taskId: String, func: FuncType, callback: WebTrafficCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "getWebTraffic",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.FuncType",
                "com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback"
            ),
            "void"
        )
        val iProcessTask = HighlightManager.obtainBaseProcessTask(taskId)
        if (iProcessTask != null) {
            iProcessTask.getWebTraffic(iProcessTask.mCpJson, func, callback)
        } else {
            Util.debugLog("call getWebTraffic, taskId = $taskId not associate with a task!")
            callback.onResult(false, 0f)
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "getWebTraffic",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.FuncType",
                "com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback"
            ),
            "void"
        )
    }

    /**
     * Starts processing only for an existing task that is still IDLE and not in SIMPLE cut mode;
     * every refusal goes to the callback synchronously as a PostProcessResult carrying the task
     * id. Unknown ids get -120004 here, not the -120008 used by the query methods.
     */
    override fun postRecordProcess(taskId: String, callback: PostProcessCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "postRecordProcess",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"
            ),
            "void"
        )
        val iProcessTask = HighlightManager.obtainBaseProcessTask(taskId)
        if (iProcessTask != null) {
            // Any status other than IDLE, for example a task already started by an earlier call,
            // is refused with -120005 and the task is left untouched.
            if (iProcessTask.mTaskStatus != IProcessTask.TaskStatus.IDLE) {
                callback.onResult(
                    PostProcessResult(
                        taskId,
                        WrapperGSDKError(-120005) as GSDKError
                    )
                )
                moduleApiMonitor.onApiExit(
                    "screenrecord:impl:process",
                    "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                    "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                    "postRecordProcess",
                    arrayOf(
                        "java.lang.String",
                        "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"
                    ),
                    "void"
                )
                return
            }
            // SIMPLE-mode tasks are refused with -129999, and the message names the task id and
            // its cut mode.
            if (iProcessTask.mCutMode == CutMode.SIMPLE) {
                callback.onResult(
                    PostProcessResult(
                        taskId,
                        WrapperGSDKError(
                            -129999, null, 0, null,
                            "taskId = $taskId 对应的 CutMode = " + iProcessTask.mCutMode
                        ) as GSDKError
                    )
                )
                moduleApiMonitor.onApiExit(
                    "screenrecord:impl:process",
                    "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                    "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                    "postRecordProcess",
                    arrayOf(
                        "java.lang.String",
                        "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"
                    ),
                    "void"
                )
                return
            }
            // Only this path hands the callback to the task; all later results come from the task
            // itself.
            iProcessTask.startProcess(callback)
        } else {
            Util.debugLog("call postRecordProcess, taskId = $taskId not associate with a task!")
            callback.onResult(
                PostProcessResult(
                    taskId,
                    WrapperGSDKError(-120004) as GSDKError
                )
            )
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "postRecordProcess",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"
            ),
            "void"
        )
    }

    /**
     * Returns whatever the task's pauseProcess returns. False comes back both for an unknown id
     * and for a task that declined, so callers cannot tell the two apart from the result.
     */
    override fun pauseTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "pauseTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        val iProcessTask = HighlightManager.obtainBaseProcessTask(taskId)
        if (iProcessTask != null) {
            val pauseProcess = iProcessTask.pauseProcess()
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "pauseTaskWithId",
                arrayOf("java.lang.String"),
                "boolean"
            )
            return pauseProcess
        } else {
            Util.debugLog("call pauseTaskWithtaskId, taskId = $taskId not associate with a task!")
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "pauseTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        return false
    }

    /**
     * Returns true whenever the task exists, whatever deleteProcess does, and false only for an
     * unknown id. Whether the task is also removed from HighlightManager's map is decided inside
     * deleteProcess.
     */
    override fun deleteTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "deleteTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        val iProcessTask = HighlightManager.obtainBaseProcessTask(taskId)
        if (iProcessTask != null) {
            iProcessTask.deleteProcess()
        } else {
            Util.debugLog("call deleteTaskWithRoundId, taskId = $taskId not associate with a task!")
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "deleteTaskWithId",
                arrayOf("java.lang.String"),
                "boolean"
            )
            return false
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "deleteTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        return true
    }

    /**
     * Same contract as pauseTaskWithId: the task's own result, or false for an unknown id.
     */
    override fun resumeTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "resumeTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        val iProcessTask = HighlightManager.obtainBaseProcessTask(taskId)
        if (iProcessTask != null) {
            val resumeProcess = iProcessTask.resumeProcess()
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "resumeTaskWithId",
                arrayOf("java.lang.String"),
                "boolean"
            )
            return resumeProcess
        } else {
            Util.debugLog("call resumeTaskWithRoundId, taskId = $taskId not associate with a task!")
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "resumeTaskWithId",
            arrayOf("java.lang.String"),
            "boolean"
        )
        return false
    }

    /**
     * Hands the callback to the task for the upload; an unknown id gets a SaveToServerResult
     * carrying -120008 right away.
     */
    override fun saveToServer(taskId: String, callback: SaveToServerCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "saveToServer",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback"
            ),
            "void"
        )
        val iProcessTask = HighlightManager.obtainBaseProcessTask(taskId)
        if (iProcessTask != null) {
            iProcessTask.saveToServer(callback)
        } else {
            Util.debugLog("call saveToServer, taskId = $taskId not associate with a task!")
            callback.onResult(
                SaveToServerResult(
                    WrapperGSDKError(-120008) as GSDKError
                )
            )
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "saveToServer",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback"
            ),
            "void"
        )
    }

    /**
     * Returns true as soon as the change is queued for an existing task. Example: (-1, any id) →
     * false before the lookup; (0, unknown id) → false; (500, known id) → true, with the new limit
     * applied later on the task's handler.
     */
    override fun setUploadMaxSpeed(maxSpeed: Int, taskId: String): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "setUploadMaxSpeed",
            arrayOf("int", "java.lang.String"),
            "boolean"
        )
        // Only negative values are rejected, so zero is accepted and passed to the task.
        if (maxSpeed < 0) {
            moduleApiMonitor.onApiExit(
                    "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "setUploadMaxSpeed",
            arrayOf("int", "java.lang.String"),
            "boolean")
            return false
        }

        val iProcessTask = HighlightManager.obtainBaseProcessTask(taskId)
        if (iProcessTask != null) {
            // The change is posted to the task's main handler, so it takes effect later on that
            // thread, in the LiveData the running upload observes.
            iProcessTask.mMainHandler.post(UploadMaxSpeedRunnable(iProcessTask, maxSpeed))
        } else {
            Util.debugLog("call setUploadMaxSpeed, taskId = $taskId not associate with a task!")
        }
        // The result says only whether a task was found; it does not confirm that the posted
        // change has run.
        val result = iProcessTask != null
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "setUploadMaxSpeed",
            arrayOf("int", "java.lang.String"),
            "boolean"
        )
        return result
    }

    /**
     * Sends the params map to VideoNet unchanged, and the two consumers report to the callback on
     * the main thread.
     */
    override fun deleteVideoRecord(
        context: Context,
        params: Map<String, Any>,
        callback: DeleteVideoRecordCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "deleteVideoRecord",
            arrayOf(
                "android.content.Context",
                "java.util.Map",
                "com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback"
            ),
            "void"
        )
        // Failures follow the same mapping as queryShareInfo.
        VideoNet.deleteVideoRecord(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeleteVideoRecordSuccessConsumer(callback), DeleteVideoRecordErrorConsumer(callback))
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "deleteVideoRecord",
            arrayOf(
                "android.content.Context",
                "java.util.Map",
                "com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback"
            ),
            "void"
        )
    }

    /**
     * Fetches the user's server video list and reshapes it into a map with the keys balance,
     * video_list, has_more, current_page, total_page_count and total_video_count. It marks server
     * videos already stored on the device and, for preview pages, mixes in local client videos
     * from HighlightManager. A non-zero code or missing data becomes an error. The reshaping runs
     * before the switch to the main thread, and FetchUserVideoListObserver delivers the result.
     */
    override fun fetchUserVideoList(
        context: Context,
        params: Map<String, Any>,
        callback: FetchMarketingCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchUserVideoList",
            arrayOf(
                "android.content.Context",
                "java.util.Map",
                "com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback"
            ),
            "void"
        )
        VideoNet.fetchUserVideoList(params)
            .flatMap(object : Function<FetchMarketingResponse, ObservableSource<HashMap<String, Any>>> {
                override fun apply(response: FetchMarketingResponse): ObservableSource<HashMap<String, Any>> {
                    // Success needs both code 0 and non-null data; anything else goes to the error
                    // branch.
                    if (response.code == 0 && response.data != null) {
                        val data = response.data!!

                        val videoListResult = HashMap<String, Any>()
                        // The flag starts false. handleVideoList can set it to true through the
                        // FetchUserVideoListHasMoreSetter wrapper, and it is read only after that
                        // call returns.
                        val showClientVideo = Ref.BooleanRef()
                        videoListResult["balance"] = data.balance
                        // handleVideoList must run before the paging fields below. It sets the
                        // flag, and it can remove entries from
                        // HighlightManager.clientVideoInfoMap, which changes the size added to
                        // total_video_count.
                        videoListResult["video_list"] =
                            handleVideoList(data.videoList ?: emptyList(), params,
                                FetchUserVideoListHasMoreSetter(showClientVideo))
                        // A null hasMore from the server replaces all four paging fields with
                        // false or 0, even when video_list holds items.
                        if (data.hasMore != null) {
                            // True when the server reports more pages or the merge found more
                            // videos than fit. Example: server false, flag true → true.
                            videoListResult["has_more"] = data.hasMore == true || showClientVideo.element
                            videoListResult["current_page"] = data.currentPage
                            videoListResult["total_page_count"] = data.totalPageCount
                            // Example: the server reports 40 videos and 3 client entries remain in
                            // the map after handleVideoList, so the total is 43.
                            videoListResult["total_video_count"] =
                                data.totalVideoCount + HighlightManager.clientVideoInfoMap.size
                        } else {
                            videoListResult["has_more"] = false
                            videoListResult["current_page"] = 0
                            videoListResult["total_page_count"] = 0
                            videoListResult["total_video_count"] = 0
                        }
                        return Observable.just(videoListResult)
                    } else {
                        // The failure carries OTHER_ERROR and 131, together with a GSDKError built
                        // from the server code, and from the message and log id with null replaced
                        // by "".
                        return Observable.error(PostProcessException(
                                PostProcessError.OTHER_ERROR, 131,
                                gsdkError = NetCommonError.toGSDKError(
                                        response.code, response.message ?: "", response.logId ?: ""
                                )
                        )
                        )
                    }
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FetchUserVideoListObserver(callback))
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchUserVideoList",
            arrayOf(
                "android.content.Context",
                "java.util.Map",
                "com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback"
            ),
            "void"
        )
    }

    /**
     * 处理客户端视频相关信息
     */
    private fun handleVideoList(
        list: List<VideoInfo>,
        params: Map<String, Any>,
        showClientVideo: (Boolean) -> Unit
    ): List<VideoInfo> {
        // 判断是否已下载
        for (videoInfo in list) {
            // Marks each server video as stored on the device or not. The result folder is checked
            // first under the aID, then the download folder under the vID. Example: if only
            // downloadDir/<vID>.mp4 exists, storageState becomes 2 and localPath points to that
            // file.
            var localMP4 = File(PostRecordProcessor.resultDir, videoInfo.aID + ".mp4")
            if (!localMP4.exists()) {
                localMP4 = File(PostRecordProcessor.downloadDir, videoInfo.vID + ".mp4")
            }
            if (!localMP4.exists()) {
                // When neither file exists, the state is set to 0 and localPath is not changed.
                videoInfo.storageState = 0
                continue
            }
            videoInfo.storageState = 2
            videoInfo.localPath = localMP4.absolutePath
        }
        // 判断是否需要将跨端视频数据填充到前端
        val isPreview = params["preview"] == 1
        // The mere presence of alias_ids marks a lookup by id, and then no client videos are mixed
        // in, whatever its value.
        val isSeq = params["alias_ids"] != null
        val needShowClientVideo = isPreview && !isSeq
        // Requires the key only; an offset_aid of "" still counts and is treated as the first page
        // below.
        val isOffset = params["offset_aid"] != null
        // Without both conditions the server list is returned unchanged, apart from the storage
        // marks set above.
        if (needShowClientVideo && isOffset) {
            // A present offset_aid must be a String and a present page_size must be an Int, or
            // these casts throw.
            val currentAid = if (params["offset_aid"] == null) "" else params["offset_aid"] as String
            // When page_size is absent, a page holds 20 videos.
            val page_size = if (params["page_size"] == null) 20 else params["page_size"] as Int
            // 补充数据
            val tempClientList = ArrayList<VideoInfo>()
            // Removing client entries that the server already returned keeps them from appearing
            // twice. The removal is permanent in the shared map, and it also lowers the
            // total_video_count computed later.
            for (videoInfo in list) {
                if (HighlightManager.clientVideoInfoMap.containsKey(videoInfo.aID)) {
                    HighlightManager.clientVideoInfoMap.remove(videoInfo.aID)
                }
            }
            // Sorted newest first by createTime. Entries with isShow false are dropped after
            // sorting.
            HighlightManager.clientVideoInfoMap.values.sortedWith(VideoCreateTimeComparator()).filter {
                it.isShow
            }.map {
                it.info
            }.let {
                // tempClientList now holds the VideoInfo objects of the remaining client entries
                // that are marked shown, newest first.
                tempClientList.addAll(it)
            }
            // An empty offset means the first page: local videos come first, then server videos
            // fill the remaining slots.
            if (currentAid.isEmpty()) {
                // Example: with page_size 20 and 5 local videos, 15 server videos fit; with 25
                // local videos the value is -5, and the page holds local videos only.
                val realCount = page_size - tempClientList.size
                // 如果后端的视频 + 本地视频数据大于 page_size，
                // 则需要提高“加载更多”的概率，让前端继续刷新当前页，关联本地当前页的视频一起展示
                if (list.size + tempClientList.size > page_size) {
                    // Example: 5 local plus 18 server is 23, which is more than 20, so has_more is
                    // forced to true and the front end asks again.
                    showClientVideo(true)
                }
                // The page starts at local index 0.
                return createResultList(realCount, 0, page_size, tempClientList, list)
            } else {
                // Locates the local video that ended the previous page; the page then continues
                // with the local video after it.
                for (i in tempClientList.indices) {
                    if (tempClientList[i].aID == currentAid) {
                        // Example: 6 local videos with the offset at i = 2 leave 3 local videos
                        // after it, so with page_size 20 up to 17 server videos follow them.
                        val realCount = page_size - (tempClientList.size - (i + 1))
                        // True only when the offset is the last local video; no local videos
                        // remain, so the server list is returned as is.
                        if (i + 1 > tempClientList.size - 1) {
                            return list
                        }
                        // More server videos than free slots means some server items are left out
                        // of this page, so has_more is forced to true.
                        if (list.size > realCount) {
                            // 如果后端的视频 + 本地视频数据大于 offset_aid 所在当前页的 page_size，
                            // 则需要提高“加载更多”的概率，让前端继续刷新当前页，关联本地当前页的视频一起展示
                            showClientVideo(true)
                        }
                        return createResultList(realCount, i + 1, page_size, tempClientList, list)
                    }
                }
                // An offset_aid not found among the local videos, for example one that belongs to
                // a server video, returns the server list unchanged.
                return list
            }
        }
        return list
    }

    /**
     * Builds one page of local videos starting at startIndex, then fills it with server videos
     * from the start of serverVideoList. When realCount ≤ 0, the page is exactly pageSize local
     * videos. The two callers produce that case only when at least pageSize local videos remain
     * after startIndex, so the subList stays in range. Example: 3 local videos from index 0,
     * realCount 17 and 30 server videos give 3 + 17 = 20 items.
     */
    private fun createResultList(
        realCount: Int,
        startIndex: Int,      // 起始下标
        pageSize: Int,     // 前端要求当前页需要展示的视频数量
        localVideoList: List<VideoInfo>,
        serverVideoList: List<VideoInfo>
    ): List<VideoInfo> {
        return if (realCount <= 0) {
            localVideoList.subList(startIndex, startIndex + pageSize)
        } else {
            val resultList = ArrayList<VideoInfo>()
            resultList.addAll(localVideoList.subList(startIndex, localVideoList.size))
            // The server slice is capped at the list's size, so fewer than realCount server videos
            // simply yield a shorter page.
            resultList.addAll(serverVideoList.subList(0, if (realCount > serverVideoList.size) serverVideoList.size else realCount))
            resultList
        }
    }

    /**
     * Fills in defaults on the caller's VideoFileInfo, then asks DownloadWrapper for a handler
     * built from the alias id, the speed limit and the target path. The caller's object is changed
     * in place, and the result is returned unchanged, including null.
     */
    override fun obtainDownloadHandler(application: Application, videoFileInfo: VideoFileInfo): IVideoDownloadHandler? {

        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "obtainDownloadHandler",
            arrayOf(
                "android.app.Application",
                "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo"
            ),
            "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler"
        )

        Util.debugLog("call obtainDownloadHandler(), videoFileInfo = $videoFileInfo")

        // An empty or null parentPath is replaced with the download folder. If that folder is not
        // set up, parentPath stays null.
        if (TextUtils.isEmpty(videoFileInfo.parentPath)) {
            videoFileInfo.parentPath = PostRecordProcessor.downloadDir?.absolutePath
        }

        // Example: alias id "abc" with no file name gives "abc.mp4".
        if (TextUtils.isEmpty(videoFileInfo.fileName)) {
            videoFileInfo.fileName = "${videoFileInfo.aliasId}.mp4"
        }

        val downloadHandler = DownloadWrapper.obtainDownloadHandler(
            application.applicationContext,
            InnerVideoFileInfo(
                videoFileInfo.aliasId,
                videoFileInfo.maxSpeed,
                parentPath = videoFileInfo.parentPath,
                fileName = videoFileInfo.fileName
            )
        )


        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "obtainDownloadHandler",
            arrayOf(
                "android.app.Application",
                "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo"
            ),
            "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler"
        )

        return downloadHandler
    }

    /**
     * Returns false for a null or empty path and for a path that does not exist; otherwise it
     * returns File.delete's result, which is false for a directory that is not empty.
     */
    override fun deleteLocalFile(path: String?): Boolean {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "deleteLocalFile",
            arrayOf("java.lang.String"),
            "boolean"
        )

        if (path.isNullOrEmpty()) {
            // 非法路径，不走删除流程
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "deleteLocalFile",
                arrayOf("java.lang.String"),
                "boolean"
            )
            return false
        }

        val file = File(path)
        if (!file.exists()) {
            // 文件不存在
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:process",
                "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
                "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
                "deleteLocalFile",
                arrayOf("java.lang.String"),
                "boolean"
            )
            return false
        }

        val delete = file.delete()
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "deleteLocalFile",
            arrayOf("java.lang.String"),
            "boolean"
        )

        return delete
    }


    /**
     * A null queryId does nothing, and the callback is never invoked. A cached entry is answered
     * synchronously on the calling thread; otherwise a single request is made and the observer
     * reports on the main thread. A null callback is allowed in both branches.
     */
    override fun queryVideoProgress(queryId: String?, callback: IProgressCallback?) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "queryVideoProgress",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.IProgressCallback"
            ),
            "void"
        )
        if (queryId != null) {
            val cached = HighlightManager.videoProgressMap[queryId]
            // A task of this process that works on the alias id keeps its result in
            // videoProgressMap; that is answered synchronously without a request.
            if (cached == null) {
                // 没有缓存，重新请求并回调: the status of the alias id, its progress scaled into p
                val p = Ref.FloatRef()
                // The same FloatRef object is handed to both VideoProgressInner and
                // VideoProgressObserver, so each sees the other's writes; it starts at 0.3.
                p.element = 0.3f
                VideoNet.queryProcessedVideoOnce(queryId, VideoProgressInner(p, queryId, callback))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(VideoProgressObserver(p, queryId, callback))
            } else {
                // The cached error object and progress are passed back exactly as stored.
                callback?.onResult(cached.gsdkError, queryId, cached.progress)
            }
        }
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "queryVideoProgress",
            arrayOf(
                "java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.IProgressCallback"
            ),
            "void"
        )
    }

    /**
     * The lint suppression covers the discarded Disposable; success and failure reach the callback
     * through the paired consumers.
     */
    @SuppressLint("CheckResult")
    override fun requestNeedUpdate(callback: INeedUpdateCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "requestNeedUpdate",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"),
            "void"
        )
        // requestNeedUpdate answers on the main thread.
        VEResManager.requestNeedUpdate().subscribe(NeedUpdateSuccessConsumer(callback), NeedUpdateErrorConsumer(callback))
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "requestNeedUpdate",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"),
            "void"
        )
    }

    /**
     * Success and failure of the download reach the callback through the paired consumers, and the
     * Disposable is not kept.
     */
    @SuppressLint("CheckResult")
    override fun downloadMaterial(callback: IDownloadMaterialCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "downloadMaterial",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"),
            "void"
        )
        // The same callback is also handed to downloadVeResZip for the download's progress.
        VEResManager.downloadVeResZip(callback).subscribe(DownloadMaterialSuccessConsumer(callback), DownloadMaterialErrorConsumer(callback))
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "downloadMaterial",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"),
            "void"
        )
    }

    /**
     * Gives no callback and no result. The caller cannot learn when the deletion finishes, and the
     * clear can overlap with work that uses those folders.
     */
    @SuppressLint("CheckResult")
    override fun clearCache() {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "clearCache",
            arrayOf(),
            "void"
        )
        // Deletes the VE resource and temp roots on the io thread and makes the folders again.
        Observable.just(File(VEResManager.dirVeResRoot))
            .subscribeOn(Schedulers.io())
            .map(ClearCacheMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ClearCacheConsumer)
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "clearCache",
            arrayOf(),
            "void"
        )
    }

    /**
     * Same pattern as clearCache, except that CalculateCacheSizeConsumer passes the computed size
     * to the callback.
     */
    @SuppressLint("CheckResult")
    override fun calculateCacheSize(callback: ICalculateCacheCallback) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "calculateCacheSize",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"),
            "void"
        )
        // The value 1 only serves to move the size walk onto the io thread. The size is
        // delivered on the main thread.
        Observable.just(1)
            .subscribeOn(Schedulers.io())
            .map(CalculateCacheSizeMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CalculateCacheSizeConsumer(callback))
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "calculateCacheSize",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"),
            "void"
        )
    }

    /**
     * Stored on PostRecordProcessor rather than in this class; null clears it. Unlike most methods
     * here, it makes no monitor reports.
     */
    override fun setTokenInvalidCallback(callback: TokenInvalidCallback?) {
        PostRecordProcessor.tokenInvalidCallback = callback
    }


    /**
     * Each null string argument becomes "" before the mapper runs. Single.just(0) only starts the
     * chain on io, where FetchOtherVideoListMapper issues the request. Success and failure reach
     * the callback on the main thread.
     */
    @SuppressLint("CheckResult")
    override fun fetchOtherVideoList(
        serverId: Int, roleId: String?, targetServerId: Int, targetRoleId: String?,
        pageToken: String?, count: Int, callback: FetchOtherVideoCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchOtherVideoList",
            arrayOf(
		        "int",
                "java.lang.String",
                "int",
                "java.lang.String",
                "java.lang.String",
                "int",
                "com.bytedance.ttgame.module.screenrecord.api.FetchOtherVideoCallback"
            ),
            "void"
        )
        // The emitted 0 is never used; its only job is to start the chain on the io scheduler.
        Single.just(0)
            .subscribeOn(Schedulers.io())
            .flatMap(FetchOtherVideoListMapper(serverId, roleId ?: "", targetServerId, targetRoleId ?: "", pageToken ?: "", count))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FetchOtherVideoSuccessConsumer(callback), FetchOtherVideoErrorConsumer(callback))
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchOtherVideoList",
            arrayOf(
                "int",
                "java.lang.String",
                "int",
                "java.lang.String",
                "java.lang.String",
                "int",
                "com.bytedance.ttgame.module.screenrecord.api.FetchOtherVideoCallback"
            ),
            "void"
        )
    }

    /**
     * Looks up the videos with the given alias ids for a server and role, with a null role sent as
     * "". The request runs in FetchVideoListWithAliasIdsMapper on io, and the callback is answered
     * on the main thread.
     */
    @SuppressLint("CheckResult")
    override fun fetchVideoListWithAliasIds(
        serverId: Int,
        roleId: String?,
        aliasIds: List<String>,
        callback: FetchVideoListCallback
    ) {
        moduleApiMonitor.onApiEnter(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchVideoListWithAliasIds",
            arrayOf(
                "int",
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.FetchVideoListCallback"
            ),
            "void"
        )
        // A PostProcessException forwards its own error; any other failure is -129999.
        Single.just(0)
            .subscribeOn(Schedulers.io())
            .flatMap(FetchVideoListWithAliasIdsMapper(serverId, roleId ?: "", aliasIds))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FetchVideoListSuccessConsumer(callback), FetchVideoListErrorConsumer(callback))
        // The exit report comes right after the subscription starts, before the request has
        // finished.
        moduleApiMonitor.onApiExit(
            "screenrecord:impl:process",
            "com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService",
            "com.bytedance.ttgame.module.screenrecord.process.RecordProcessService",
            "fetchVideoListWithAliasIds",
            arrayOf(
                "int",
                "java.lang.String",
                "java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.FetchVideoListCallback"
            ),
            "void"
        )
    }
}
