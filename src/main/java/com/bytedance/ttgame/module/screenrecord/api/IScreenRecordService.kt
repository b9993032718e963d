/*
 * Combined public surface of the screen record module. Its members repeat recording methods from
 * IRecordService, processing methods from IRecordProcessService and share methods from
 * IReplayShareService with the same parameter types. It adds setLibLoaderClassName,
 * enableAudioRealTime and sampleProcessVideo, which appear in none of those interfaces. It extends
 * only IModuleApi, so an implementation is not typed as any of those three.
 */
package com.bytedance.ttgame.module.screenrecord.api

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.library.api_common.annotations.InternalApi
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback

interface IScreenRecordService : IModuleApi {

    fun isSupported(activity: Activity): Boolean

    fun prepare(activity: Activity, callback: ScreenRecordCallback)

    /**
     * Overload with a Long roundId; the other overload takes only the config, and both return a
     * String.
     */
    fun startScreenRecord(roundId: Long, config: RecordConfig): String

    fun startScreenRecord(config: RecordConfig): String

    fun stopScreenRecord()

    fun getRecordSourceVideo(roundId: String?, callback: GetRecordVideoCallback?)

    /**
     * 设置前后台录制
     */
    fun setUsingInnerRecord(useInnerRecord: Boolean)

    /**
     * 是否支持前后台录制
     */
    fun isSupportInnerRecord(): Boolean

    /**
     * Returns a Long and takes no arguments, as in IRecorder.
     */
    fun fetchCurrentRecordingTimestamp(): Long

    fun setLibLoaderClassName(loaderClassName: String)

    fun setMainProcessName(mainProcessName: String)

    fun deleteLocalFile(filePath: String?): Boolean

    /**
     * Takes only a Context, whereas IRecordProcessService.init also takes network, editor and
     * download dependencies.
     */
    @InternalApi
    fun init(context: Context)

    fun requestNeedUpdate(callback: INeedUpdateCallback)

    fun downloadMaterial(callback: IDownloadMaterialCallback)

    fun calculateCacheSize(callback: ICalculateCacheCallback)

    fun clearCache()

    fun generateHighlightTask(config: ProcessConfig): String

    fun pauseTaskWithId(taskId: String): Boolean

    fun resumeTaskWithId(taskId: String): Boolean

    fun deleteTaskWithId(taskId: String): Boolean

    fun postRecordProcess(taskId: String, callback: PostProcessCallback)

    fun obtainDownloadHandler(app: Application, videoFileInfo: VideoFileInfo) : IVideoDownloadHandler?

    fun fetchLastPendingHighlightVideos(
        app: Application,
        callback: PostProcessCallback
    ): List<String>

    fun fetchUserVideoList(
        context: Context,
        params: Map<String, Any>,
        callback: FetchMarketingCallback
    )

    fun getReplayTrackIdForTask(taskId: String): String

    fun getWebTraffic(
        taskId: String,
        funcType: FuncType,
        trafficCallback: WebTrafficCallback
    )

    /**
     * The second parameter is named taskId here but roundId in IRecordProcessService.
     */
    fun setUploadMaxSpeed(speed : Int,taskId : String) : Boolean

    fun deleteVideoRecord(context: Context, params: Map<String, Any>, callback: DeleteVideoRecordCallback)

    /**
     * Takes a Context and returns a Boolean synchronously.
     */
    fun enableAudioRealTime(context: Context) : Boolean

    fun queryVideoProgress(aliasId: String?,callback: IProgressCallback?)

    fun hasKeyMoment(taskId: String, callback: QueryKeyMomentCallback)

    /**
     * Takes a video path and a list of ReplayRangeInfo ranges. It reports through
     * SampleCutResultCallback and also returns a String directly.
     */
    fun sampleProcessVideo(videoPath: String,ranges: List<ReplayRangeInfo>,sampleCutResultCallback: SampleCutResultCallback):String

    fun saveToServer(taskId: String,saveToServerCallback: SaveToServerCallback)

    /**
     * Same parameter list as IReplayShareService.shareVideo.
     */
    fun shareVideo(
        activity: Activity, path: String, aid: String, shareId: String,
        serverId: Int, roleId: String, hashTag: ArrayList<String>?,
        callback: TTShareEventCallback
    )

    /**
     * Same parameter list as IReplayShareService.shareVideoBehind, including the nullable text and
     * the withAnchor flag.
     */
    fun shareVideoBehind(
        activity: Activity, path: String, aid: String, shareId: String,
        serverId: Int, roleId: String, text: String?, hashTag: ArrayList<String>?,
        withAnchor: Boolean, callback: TTShareEventCallback
    )

    fun shareBehindEnable(): Boolean
}
