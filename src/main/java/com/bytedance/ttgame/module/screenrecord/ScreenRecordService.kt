/*
 * Exposes the screen-recording and replay API as a facade. Each call goes to a service that
 * ModuleManager looks up at call time: IRecordService for capture, IRecordProcessService for task
 * processing, upload, cache and user video lists, ISimpleProcessService for local cutting, and
 * IReplayShareService for sharing. Every overridden method is bracketed by onApiEnter and
 * onApiExit on one ModuleApiMonitor, and each method that returns a value falls back to a fixed
 * value when its service is not registered. init sets up the shared ReplayManager state, and
 * returns early once ReplayManager.isInit reports true. prepare calls init first, and
 * requestSettings keeps the stored settings in step with remote config.
 */
package com.bytedance.ttgame.module.screenrecord

import android.app.Activity
import android.app.Application
import android.content.Context

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.cache.IRemoteConfigListener
import com.bytedance.ttgame.main.internal.net.IRetrofit
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.gpm.api.IGPMService
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService
import com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback
import com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback
import com.bytedance.ttgame.module.screenrecord.api.FuncType
import com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback
import com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback
import com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback
import com.bytedance.ttgame.module.screenrecord.api.IProcessInjector
import com.bytedance.ttgame.module.screenrecord.api.IProgressCallback
import com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService
import com.bytedance.ttgame.module.screenrecord.api.IRecordService
import com.bytedance.ttgame.module.screenrecord.api.IReplayShareService
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService
import com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService
import com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService
import com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.RecordConfig
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo
import com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback
import com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo
import com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback
import com.bytedance.ttgame.module.screenrecord.lib.common.IAppLog
import com.bytedance.ttgame.module.screenrecord.lib.common.IGpmMonitor
import com.bytedance.ttgame.module.screenrecord.lib.common.IInnerReplayConfig
import com.bytedance.ttgame.module.screenrecord.lib.common.IMonitor
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.StorageManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.module.screenrecord.net.ttnetimpl.INetRetrofitApi
import com.bytedance.ttgame.module.screenrecord.net.ttnetimpl.NetApiRetrofitDelgateImpl
import com.bytedance.ttgame.module.screenrecord.net.ttnetimpl.NetInnerImpl
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ttgame.sdk.module.location.model.Location

import org.json.JSONObject

/**
 * Besides the monitor field, the class keeps no state of its own. Services are looked up again on
 * every call, so a service registered after this object is built is still reached. A service that
 * is absent turns a call into a no-op or into its fallback value.
 */
class ScreenRecordService: IScreenRecordService {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    /**
     * Answers false through the elvis when IRecordService is not registered. Otherwise the answer
     * comes wholly from that service for the given activity.
     */
    override fun isSupported(activity: Activity): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "isSupported", arrayOf("android.app.Activity"), "boolean")
        // The elvis covers two cases: a missing service, and a null result from the safe call
        // chain.
        val result = ModuleManager.getService(IRecordService::class.java)?.isSupported(activity)?: false
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "isSupported", arrayOf("android.app.Activity"), "boolean")
        return result
    }

    /**
     * The callback goes to IRecordService unchanged. When that service is missing, this code never
     * calls the callback, so a caller waiting on it gets no signal.
     */
    override fun prepare(activity: Activity, callback: ScreenRecordCallback) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "prepare", arrayOf("android.app.Activity", "com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback"), "void")
        // init has to run before the prepare delegation so that ReplayManager and the sub-services
        // are wired when IRecordService sees the activity. Once ReplayManager reports it is
        // initialised, init records its exit and returns at once. Because init records its own
        // enter and exit, the monitor sees an init pair nested inside this prepare pair.
        init(activity)
        ModuleManager.getService(IRecordService::class.java)?.prepare(activity, callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "prepare", arrayOf("android.app.Activity", "com.bytedance.ttgame.module.screenrecord.api.ScreenRecordCallback"), "void")
    }

    /**
     * Returns the string that IRecordService gives for the new recording. It returns an empty
     * string when the service is absent, so a caller cannot tell a missing service from a service
     * that itself returned "".
     */
    override fun startScreenRecord(config: RecordConfig): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "startScreenRecord", arrayOf("com.bytedance.ttgame.module.screenrecord.api.RecordConfig"), "java.lang.String")
        val result = ModuleManager.getService(IRecordService::class.java)?.startScreenRecord(config)?: ""
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "startScreenRecord", arrayOf("com.bytedance.ttgame.module.screenrecord.api.RecordConfig"), "java.lang.String")
        return result
    }

    /**
     * Uses the same "" fallback as the overload above, and passes the timestamp through untouched.
     * The JVM signature recorded for the monitor starts with "long", which keeps the two overloads
     * apart in the monitor's records.
     */
    override fun startScreenRecord(timestamp: Long, config: RecordConfig): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "startScreenRecord", arrayOf("long", "com.bytedance.ttgame.module.screenrecord.api.RecordConfig"), "java.lang.String")
        val result = ModuleManager.getService(IRecordService::class.java)?.startScreenRecord(timestamp, config)?: ""
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "startScreenRecord", arrayOf("long", "com.bytedance.ttgame.module.screenrecord.api.RecordConfig"), "java.lang.String")
        return result
    }

    /**
     * 0L is what the caller sees when IRecordService is missing. Any other value is whatever that
     * service reports for the current recording.
     */
    override fun fetchCurrentRecordingTimestamp(): Long {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "fetchCurrentRecordingTimestamp", arrayOf(), "long")
        val result = ModuleManager.getService(IRecordService::class.java)?.fetchCurrentRecordingTimestamp()?: 0L
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "fetchCurrentRecordingTimestamp", arrayOf(), "long")
        return result
    }

    /**
     * Does nothing at all when IRecordService is absent. No error is raised and nothing is logged
     * beyond the enter and exit records.
     */
    override fun stopScreenRecord() {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "stopScreenRecord", arrayOf(), "void")
        ModuleManager.getService(IRecordService::class.java)?.stopScreenRecord()
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "stopScreenRecord", arrayOf(), "void")
    }

    /**
     * Both arguments may be null and are passed on as they are. This layer does no null check, so
     * null handling is left to IRecordService.
     */
    override fun getRecordSourceVideo(taskId: String?, callback: GetRecordVideoCallback?) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "getRecordSourceVideo", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"), "void")
        ModuleManager.getService(IRecordService::class.java)?.getRecordSourceVideo(taskId, callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "getRecordSourceVideo", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.GetRecordVideoCallback"), "void")
    }

    /**
     * From here on, most calls go to IRecordProcessService rather than IRecordService. This one
     * falls back to "" when the process service is not registered.
     */
    override fun getReplayTrackIdForTask(taskId: String): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "getReplayTrackIdForTask", arrayOf("java.lang.String"), "java.lang.String")
        val result = ModuleManager.getService(IRecordProcessService::class.java)?.getReplayTrackIdForTask(taskId)?: ""
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "getReplayTrackIdForTask", arrayOf("java.lang.String"), "java.lang.String")
        return result
    }

    /**
     * The ProcessConfig is handed over unchanged. The returned string is whatever
     * IRecordProcessService produces, or "" when that service is not registered.
     */
    override fun generateHighlightTask(config: ProcessConfig): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "generateHighlightTask", arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"), "java.lang.String")
        val result = ModuleManager.getService(IRecordProcessService::class.java)?.generateHighlightTask(config)?: ""
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "generateHighlightTask", arrayOf("com.bytedance.ttgame.module.screenrecord.api.ProcessConfig"), "java.lang.String")
        return result
    }

    /**
     * When IRecordProcessService is absent, the callback is never called from here.
     */
    override fun hasKeyMoment(taskId: String, cb: QueryKeyMomentCallback) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "hasKeyMoment", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback"), "void")
        ModuleManager.getService(IRecordProcessService::class.java)?.hasKeyMoment(taskId, cb)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "hasKeyMoment", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback"), "void")
    }

    /**
     * When IRecordProcessService is missing, the result is the empty list from listOf() and the
     * callback is left unused.
     */
    override fun fetchLastPendingHighlightVideos(app: Application, callback: PostProcessCallback): List<String> {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "fetchLastPendingHighlightVideos", arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"), "java.util.List")
        val result = ModuleManager.getService(IRecordProcessService::class.java)?.fetchLastPendingHighlightVideos(app, callback)?: listOf()
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "fetchLastPendingHighlightVideos", arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"), "java.util.List")
        return result
    }

    /**
     * A missing IRecordProcessService makes this a silent no-op, and the callback is never called.
     */
    override fun postRecordProcess(taskId: String, callback: PostProcessCallback) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "postRecordProcess", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"), "void")
        ModuleManager.getService(IRecordProcessService::class.java)?.postRecordProcess(taskId, callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "postRecordProcess", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback"), "void")
    }

    /**
     * false covers both a missing IRecordProcessService and a refusal by the service itself. The
     * boolean alone does not tell the two apart.
     */
    override fun pauseTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "pauseTaskWithId", arrayOf("java.lang.String"), "boolean")
        val result = ModuleManager.getService(IRecordProcessService::class.java)?.pauseTaskWithId(taskId)?: false
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "pauseTaskWithId", arrayOf("java.lang.String"), "boolean")
        return result
    }

    /**
     * Same false fallback as pauseTaskWithId, with the taskId passed on unchanged.
     */
    override fun deleteTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "deleteTaskWithId", arrayOf("java.lang.String"), "boolean")
        val result = ModuleManager.getService(IRecordProcessService::class.java)?.deleteTaskWithId(taskId)?: false
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "deleteTaskWithId", arrayOf("java.lang.String"), "boolean")
        return result
    }

    /**
     * Same false fallback as pauseTaskWithId and deleteTaskWithId.
     */
    override fun resumeTaskWithId(taskId: String): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "resumeTaskWithId", arrayOf("java.lang.String"), "boolean")
        val result = ModuleManager.getService(IRecordProcessService::class.java)?.resumeTaskWithId(taskId)?: false
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "resumeTaskWithId", arrayOf("java.lang.String"), "boolean")
        return result
    }

    /**
     * No result is returned here. When the process service is absent, the SaveToServerCallback is
     * not called.
     */
    override fun saveToServer(taskId: String, saveToServerCallback: SaveToServerCallback) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "saveToServer", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback"), "void")
        ModuleManager.getService(IRecordProcessService::class.java)?.saveToServer(taskId, saveToServerCallback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "saveToServer", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback"), "void")
    }

    /**
     * Both parameters are nullable and reach IRecordProcessService without a check at this layer.
     */
    override fun queryVideoProgress(taskId: String?, callback: IProgressCallback?) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "queryVideoProgress", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.IProgressCallback"), "void")
        ModuleManager.getService(IRecordProcessService::class.java)?.queryVideoProgress(taskId, callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "queryVideoProgress", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.IProgressCallback"), "void")
    }

    /**
     * A null path is passed on as is. false is returned when IRecordProcessService is missing, as
     * well as whenever the service reports false.
     */
    override fun deleteLocalFile(path: String?): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "deleteLocalFile", arrayOf("java.lang.String"), "boolean")
        val result = ModuleManager.getService(IRecordProcessService::class.java)?.deleteLocalFile(path)?: false
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "deleteLocalFile", arrayOf("java.lang.String"), "boolean")
        return result
    }

    /**
     * No range check happens here, so any Int, including zero or a negative value, reaches the
     * service together with the taskId. false is returned when the service is missing.
     */
    override fun setUploadMaxSpeed(speed: Int, taskId: String): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "setUploadMaxSpeed", arrayOf("int", "java.lang.String"), "boolean")
        val result = ModuleManager.getService(IRecordProcessService::class.java)?.setUploadMaxSpeed(speed, taskId)?: false
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "setUploadMaxSpeed", arrayOf("int", "java.lang.String"), "boolean")
        return result
    }

    /**
     * This is the only call routed to ISimpleProcessService. The ranges list is passed as the same
     * reference, and "" comes back when that service is absent.
     */
    override fun sampleProcessVideo(videoPath: String, ranges: List<ReplayRangeInfo>,
                                    sampleCutResultCallback: SampleCutResultCallback): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "sampleProcessVideo", arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"), "java.lang.String")
        val result = ModuleManager.getService(ISimpleProcessService::class.java)?.sampleProcessVideo(
            videoPath, ranges, sampleCutResultCallback)?: ""
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "sampleProcessVideo", arrayOf("java.lang.String", "java.util.List", "com.bytedance.ttgame.module.screenrecord.api.SampleCutResultCallback"), "java.lang.String")
        return result
    }

    /**
     * The params map reaches IRecordProcessService without any check on its keys or values. When
     * the service is absent, the callback is never called.
     */
    override fun deleteVideoRecord(
        context: Context,
        params: Map<String, Any>,
        callback: DeleteVideoRecordCallback
    ) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "deleteVideoRecord", arrayOf("android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback"), "void")
        ModuleManager.getService(IRecordProcessService::class.java)?.deleteVideoRecord(
            context, params, callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "deleteVideoRecord", arrayOf("android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback"), "void")
    }

    /**
     * Same pass-through as deleteVideoRecord: the context, params map and FetchMarketingCallback
     * are forwarded untouched.
     */
    override fun fetchUserVideoList(
        context: Context,
        params: Map<String, Any>,
        callback: FetchMarketingCallback
    ) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "fetchUserVideoList", arrayOf("android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback"), "void")
        ModuleManager.getService(IRecordProcessService::class.java)?.fetchUserVideoList(
            context, params, callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "fetchUserVideoList", arrayOf("android.content.Context", "java.util.Map", "com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback"), "void")
    }

    /**
     * funcType and the callback are passed on as given. The process service decides what traffic
     * lookup to run for the task.
     */
    override fun getWebTraffic(taskId: String, funcType: FuncType, trafficCallback: WebTrafficCallback) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "getWebTraffic", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.FuncType", "com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback"), "void")
        ModuleManager.getService(IRecordProcessService::class.java)?.getWebTraffic(taskId, funcType, trafficCallback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "getWebTraffic", arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.FuncType", "com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback"), "void")
    }

    /**
     * Sharing goes to IReplayShareService. When that service is a ReplayShareService, init has
     * handed it the shared retrofit. images may be null and is forwarded as is.
     */
    override fun shareVideo(
        activity: Activity, path: String, aid: String, shareId: String, shareType: Int, roleId: String,
        images: ArrayList<String>?, callback: TTShareEventCallback
    ) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "shareVideo", arrayOf("android.app.Activity", "java.lang.String", "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.util.ArrayList", "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"), "void")
        ModuleManager.getService(IReplayShareService::class.java)?.shareVideo(
            activity, path, aid, shareId, shareType, roleId, images, callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "shareVideo", arrayOf("android.app.Activity", "java.lang.String", "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.util.ArrayList", "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"), "void")
    }

    /**
     * Returns false when IReplayShareService is not registered. Otherwise it returns the service's
     * own answer.
     */
    override fun shareBehindEnable(): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "shareBehindEnable", arrayOf(), "boolean")
        val result = ModuleManager.getService(IReplayShareService::class.java)?.shareBehindEnable()?: false
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "shareBehindEnable", arrayOf(), "boolean")
        return result
    }

    /**
     * Differs from shareVideo by the extra covers string and the removeShareAddress flag. Both are
     * forwarded untouched in the same argument order.
     */
    override fun shareVideoBehind(
        activity: Activity, path: String, aid: String, shareId: String, shareType: Int, roleId: String,
        covers: String?, images: ArrayList<String>?, removeShareAddress: Boolean, callback: TTShareEventCallback
    ) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "shareVideoBehind", arrayOf("android.app.Activity", "java.lang.String", "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.lang.String", "java.util.ArrayList", "boolean", "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"), "void")
        ModuleManager.getService(IReplayShareService::class.java)?.shareVideoBehind(
            activity, path, aid, shareId, shareType, roleId, covers, images, removeShareAddress, callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "shareVideoBehind", arrayOf("android.app.Activity", "java.lang.String", "java.lang.String", "java.lang.String", "int", "java.lang.String", "java.lang.String", "java.util.ArrayList", "boolean", "com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback"), "void")
    }

    /**
     * This is the only method whose result stays nullable. It returns null both when
     * IRecordProcessService is missing and when the service itself returns null, since no fallback
     * is applied.
     */
    override fun obtainDownloadHandler(app: Application, videoFileInfo: VideoFileInfo): IVideoDownloadHandler? {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "obtainDownloadHandler", arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo"), "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler")
        val result = ModuleManager.getService(IRecordProcessService::class.java)?.obtainDownloadHandler(
            app, videoFileInfo)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "obtainDownloadHandler", arrayOf("android.app.Application", "com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo"), "com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler")
        return result
    }

    /**
     * Returns false when IRecordService is missing. This is a plain query with no side effects at
     * this layer.
     */
    override fun isSupportInnerRecord(): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "isSupportInnerRecord", arrayOf(), "boolean")
        val result = ModuleManager.getService(IRecordService::class.java)?.isSupportInnerRecord()?: false
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "isSupportInnerRecord", arrayOf(), "boolean")
        return result
    }

    /**
     * 初始化回放SDK
     */
    override fun init(context: Context) {
        // ReplayManager.isInit guards the method, so a repeated call, such as the one made by each
        // prepare, skips the wiring below. Steps run in this order: build the monitor, log and GPM
        // adapters; read overrides from the screen_record config; create one retrofit; set
        // innerConfig; initialise ReplayManager; initialise the share, process and simple-process
        // services; register the settings listener; and finally install the country-code injector.
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "init", arrayOf("android.content.Context"), "void")
        // The exit has to be recorded on this early path too. Otherwise the monitor would see an
        // enter with no matching exit for every repeated call.
        if (ReplayManager.isInit()) {
            moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "init", arrayOf("android.content.Context"), "void")
            return
        }
        Util.debugLog("ScreenRecordService init")
        Util.debugMonitor("service_init", -1)
        // 监控组件
        val monitor = object : IMonitor {
            // Each event goes out to two sinks: the core internal service and the SDK monitor log
            // service. Each sink is skipped on its own when it is not registered, and the four
            // arguments reach both sinks unchanged.
            override fun monitorEvent(s: String?, object1: JSONObject?, object2: JSONObject?,
                                      object3: JSONObject?) {
                ModuleManager.getService(ICoreInternalService::class.java)?.monitorEvent(
                    s, object1, object2, object3)
                ModuleManager.getService(ISdkMonitorLogService::class.java)?.monitorEvent(
                    s, object1, object2, object3)
            }
        }
        // sendLog forwards its flag, name and payload to the core service. sendLogV1 goes to
        // recordMiscLog instead, using the context captured from this init call, so the adapter
        // keeps a reference to that context.
        val applog = object : IAppLog {
            override fun sendLog(z: Boolean, s: String?, object1: JSONObject?) {
                ModuleManager.getService(ICoreInternalService::class.java)?.sendLog(z, s, object1)
            }

            override fun sendLogV1(s: String?, object1: JSONObject?) {
                ModuleManager.getService(ICoreInternalService::class.java)?.recordMiscLog(context, s, object1)
            }
        }
        // Unlike the monitor and applog adapters, every GPM call is wrapped in a catch of
        // Throwable. A failure inside IGPMService, including an Error, is therefore logged through
        // Util.debugLog and never reaches the code that called the adapter.
        val gpmMonitor = object : IGpmMonitor {
            override fun logSceneStart(s: String?, s1: String?, map: Map<String, Any?>?) {
                try {
                    ModuleManager.getService(IGPMService::class.java)?.logSceneStart(s, s1, map)
                } catch (e: Throwable) {
                    Util.debugLog("error", e)
                }
            }

            override fun logSceneInfo(s: String?, s1: String?, s2: String?, i: Int) {
                try {
                    ModuleManager.getService(IGPMService::class.java)?.logSceneInfo(s, s1, s2, i)
                } catch (e: Throwable) {
                    Util.debugLog("error", e)
                }
            }

            override fun logSceneEnd(s: String?, s1: String?, b: Boolean) {
                try {
                    ModuleManager.getService(IGPMService::class.java)?.logSceneEnd(s, s1, b)
                } catch (e: Throwable) {
                    Util.debugLog("error", e)
                }
            }
        }
        // This block only adjusts ReplayManager's process and loader names. It runs before
        // ReplayManager.init further down, so the adjusted values are in place when that call is
        // made.
        try {
            // optString returns "" when the screen_record key is absent, and the block below is
            // then skipped. ReplayManager keeps its current names in that case.
            val configStr = ModuleManager.getService(ICoreInternalService::class.java)?.sdkConfig?.rawConfig?.optString("screen_record", "")
            if (configStr != "") {
                val config = JSONObject(configStr)
                // The current values serve as defaults for optString. For example, a config of
                // {"mainProcessName":"x"} sets only mainProcessName and leaves soLoaderName as it
                // was, possibly as set by setLibLoaderClassName. A present libLoaderClassName
                // replaces soLoaderName.
                ReplayManager.mainProcessName =
                    config.optString("mainProcessName", ReplayManager.mainProcessName)
                ReplayManager.soLoaderName =
                    config.optString("libLoaderClassName", ReplayManager.soLoaderName)
            }
        } catch (e: Exception) {
            // A malformed config string or a failed lookup ends up here. The stack trace is
            // printed, any names already assigned stay, and init goes on.
            e.printStackTrace()
        }
        // Requires IRetrofitService to be registered: the not-null assertion throws otherwise,
        // after the adapters are built but before ReplayManager.init. This single retrofit
        // instance is shared by NetInnerImpl, the share service and the INetRetrofitApi delegate.
        val retrofit: IRetrofit = ModuleManager.getService(IRetrofitService::class.java)!!.createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
        // Each getter queries ModuleManager every time it is called rather than caching. A role id
        // or device id that becomes available after init is therefore seen on the next read.
        ReplayManager.innerConfig = object : IInnerReplayConfig {
            override fun getServerId(): Int {
                try {
                    // The elvis yields 0 when IGameSdkConfigService or its serverId is missing. A
                    // convertible value such as "2001" yields 2001.
                    return ModuleManager.getService(IGameSdkConfigService::class.java)?.serverId?.toInt()?: 0
                } catch (e: Exception) {
                    // serverId 非数字时按 0 处理
                }
                return 0
            }

            override fun getRegion(): Int {
                // Unlike getServerId, this getter has no catch. It falls back to 10 only when the
                // core service, its sdkConfig or the region is null.
                return ModuleManager.getService(ICoreInternalService::class.java)?.sdkConfig?.serverRegion?: 10
            }

            override fun getHost(): String {
                // The replay SDK appends its paths ("gsdk/video_record/...") to the host.
                return ChannelConstants.GSDK_SERVER_URL + "/"
            }

            override fun getSdkOpenId(): String? {
                // Although the return type is nullable, this body returns "" rather than null,
                // because the elvis substitutes it for a missing service or id.
                return ModuleManager.getService(IGameSdkConfigService::class.java)?.uniqueId?: ""
            }

            override fun getDeviceId(): String {
                // Returns "" when the core service or its deviceId is missing. The value is read
                // fresh on every call.
                return ModuleManager.getService(ICoreInternalService::class.java)?.deviceId?: ""
            }

            override fun getRoleId(): String {
                // Returns "" until IGameSdkConfigService reports a role. Because the value is read
                // on each call, a role chosen after init is picked up.
                return ModuleManager.getService(IGameSdkConfigService::class.java)?.roleId?: ""
            }
        }
        // Set directly on ReplayManager before its init call below.
        ReplayManager.authType = 0
        // Falls back to false when the core service is missing. In the same case, appId on the
        // next line falls back to "".
        val isDebug = ModuleManager.getService(ICoreInternalService::class.java)?.isDebug?: false
        val appId = ModuleManager.getService(ICoreInternalService::class.java)?.sdkConfig?.appId?: ""
        // Receives the three adapters and a NetInnerImpl over the shared retrofit. innerConfig,
        // mainProcessName and soLoaderName have all been assigned above by this point.
        ReplayManager.init(context, isDebug, appId, monitor, applog, gpmMonitor, NetInnerImpl(retrofit))
        (ModuleManager.getService(IReplayShareService::class.java) as ReplayShareService?)?.init(retrofit)
        // A typed API is created from the same retrofit and wrapped in NetApiRetrofitDelgateImpl.
        // IRecordProcessService then uses the wrapper for its network calls.
        val apiService: INetRetrofitApi = retrofit.create(INetRetrofitApi::class.java)
        val netDelegate = NetApiRetrofitDelgateImpl(apiService)
        // Passes the context, the net delegate, the video editor service (null when not
        // registered) and a freshly built ReplayDownloadService. This happens after
        // ReplayManager.init has run.
        ModuleManager.getService(IRecordProcessService::class.java)
            ?.init(
                context,
                netDelegate,
                ModuleManager.getService(IVEVideoEditorService::class.java),
                ReplayDownloadService()
            )
        // ISimpleProcessService is looked up twice. If it is absent, both init and setDebug are
        // skipped.
        ModuleManager.getService(ISimpleProcessService::class.java)
            ?.init(context)
        // Reads ReplayManager.debug only after ReplayManager.init has been called above, rather
        // than passing the local isDebug value.
        ModuleManager.getService(ISimpleProcessService::class.java)
            ?.setDebug(ReplayManager.debug)
        // This only registers a listener. Settings are applied later, when the cache service
        // reports an update, not during this call.
        requestSettings(context)  // 拉取回放开关及配置
        // The injector lets IRecordProcessService ask for a country code on demand. Each call
        // repeats the lookup below instead of caching a result.
        ModuleManager.getService(IRecordProcessService::class.java)?.setInjector(object : IProcessInjector {
            override fun getCountryCodeByIpSync(): String? {
                // Declared as a var so the run block can assign it. It stays null when
                // ILocationCommonService is not registered.
                var location: Location? = null
                ModuleManager.getService(ILocationCommonService::class.java)?.run {
                    // 获取location信息, 如果没有从缓存获取的话直接从ip获取国家地址
                    location = getLocationInfo(context) ?: getLocationByIpSync(context)
                }
                Util.debugLog("ILocationCommonService location?.countryCode: ${location?.countryCode}")
                // Returns null when the location service is missing or both lookups return null.
                // Otherwise it returns that location's countryCode.
                return location?.countryCode
            }
        })
        // Pairs with the enter recorded at the start on the full initialisation path.
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "init", arrayOf("android.content.Context"), "void")
    }

    /**
     * Registers a listener that copies the gsdk_screenrecord settings into storage and into
     * ScreenRecordSettings whenever they change. Nothing is read at registration time.
     */
    private fun requestSettings(context: Context){
        // The same id is used both to register the listener and to read the JSON inside onUpdate,
        // so the two must stay identical.
        val SETTINGS_ID = "gsdk_screenrecord"
        (ModuleManager.getService(ICacheService::class.java))?.addRemoteUpdateListener(SETTINGS_ID,  object : IRemoteConfigListener {
            override fun onUpdate() {
                try {
                    // A missing settings object becomes an empty JSONObject. ScreenRecordSettings
                    // is then built from {} and "{}" is what gets stored.
                    val settings = ModuleManager.getService(ICacheService::class.java)
                        ?.optJsonObject(SETTINGS_ID)?: JSONObject()
                    // The order is: persist the raw string, then load ScreenRecordSettings, then
                    // store the audio flag derived from it. The audio save reads
                    // ScreenRecordSettings, so it has to follow init.
                    StorageManager.saveSpSettings(context, settings.toString())
                    ScreenRecordSettings.init(settings)
                    StorageManager.saveAudioRealTime(context, ScreenRecordSettings.optAudioRealTime())
                    Util.debugLog("onUpdate, screenrecordSettings = $settings")
                } catch (e: Throwable) {
                    // Any failure is logged with its message. Steps that finished before the
                    // failure, such as the stored string, are kept.
                    Util.errorLog("catch JSONException, error message is ${e.message}")
                } finally {
                    // Runs on success and on failure alike. useGPMDomain falls back to true both
                    // when the cache service is missing and, through optBoolean's default, when
                    // the key is absent.
                    ReplayManager.useGPMDomain = ModuleManager.getService(ICacheService::class.java)?.optBoolean("monitor_domain_switch", true) ?: true
                }
            }
        })
    }

    /**
     * Returns nothing. When IRecordProcessService is not registered, the INeedUpdateCallback is
     * never called.
     */
    override fun requestNeedUpdate(callback: INeedUpdateCallback) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "requestNeedUpdate", arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"), "void")
        ModuleManager.getService(IRecordProcessService::class.java)?.requestNeedUpdate(callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "requestNeedUpdate", arrayOf("com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback"), "void")
    }

    /**
     * Same shape as requestNeedUpdate: forwards the callback, or drops it silently when the
     * process service is missing.
     */
    override fun downloadMaterial(callback: IDownloadMaterialCallback) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "downloadMaterial", arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"), "void")
        ModuleManager.getService(IRecordProcessService::class.java)?.downloadMaterial(callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "downloadMaterial", arrayOf("com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback"), "void")
    }

    /**
     * A silent no-op when IRecordProcessService is absent. No size or result is reported back.
     */
    override fun clearCache() {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "clearCache", arrayOf(), "void")
        ModuleManager.getService(IRecordProcessService::class.java)?.clearCache()
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "clearCache", arrayOf(), "void")
    }

    /**
     * The size arrives only through the callback from the service. When the service is missing,
     * the callback is never called.
     */
    override fun calculateCacheSize(callback: ICalculateCacheCallback) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "calculateCacheSize", arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"), "void")
        ModuleManager.getService(IRecordProcessService::class.java)?.calculateCacheSize(callback)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "calculateCacheSize", arrayOf("com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback"), "void")
    }

    /**
     * The flag is handed to IRecordService as given. It can be read back through that service's
     * isSupportInnerRecord, which is also routed to IRecordService.
     */
    override fun setUsingInnerRecord(enable: Boolean) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "setUsingInnerRecord", arrayOf("boolean"), "void")
        ModuleManager.getService(IRecordService::class.java)?.setUsingInnerRecord(enable)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "setUsingInnerRecord", arrayOf("boolean"), "void")
    }

    /**
     * Unlike the screen_record config in init, which writes ReplayManager.mainProcessName
     * directly, this method passes the name to IRecordService.
     */
    override fun setMainProcessName(mainProcessName: String) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "setMainProcessName", arrayOf("java.lang.String"), "void")
        ModuleManager.getService(IRecordService::class.java)?.setMainProcessName(mainProcessName)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "setMainProcessName", arrayOf("java.lang.String"), "void")
    }

    /**
     * Reads only from StorageManager, with no service lookup, so it works even before init. It
     * returns the flag stored by the last settings update, or whatever StorageManager holds if no
     * update has arrived yet.
     */
    override fun enableAudioRealTime(context: Context): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "enableAudioRealTime", arrayOf("android.content.Context"), "boolean")
        // The context is only used to reach the storage that requestSettings writes to.
        val result = StorageManager.optAudioRealTime(context)
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "enableAudioRealTime", arrayOf("android.content.Context"), "boolean")
        return result
    }

    /**
     * Writes ReplayManager.soLoaderName directly. If init runs later and its screen_record config
     * contains libLoaderClassName, that value replaces this one.
     */
    override fun setLibLoaderClassName(loaderClassName: String) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "setLibLoaderClassName", arrayOf("java.lang.String"), "void")
        ReplayManager.soLoaderName = loaderClassName
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT", "com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", "com.bytedance.ttgame.module.screenrecord.ScreenRecordService", "setLibLoaderClassName", arrayOf("java.lang.String"), "void")
    }

}
