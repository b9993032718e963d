/*
 * Declares the processing side of the screen record module: task control keyed by String task ids,
 * cache and material handling, video list queries and share-info lookup. It extends IModuleApi and
 * IIndieProcessService, so implementers must also provide setTokenInvalidCallback and indieInit.
 * Many operations report through callbacks, while task control returns Boolean or String directly.
 * init and setInjector are marked @InternalApi.
 */
package com.bytedance.ttgame.module.screenrecord.api

import android.app.Application
import android.content.Context
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.library.api_common.annotations.InternalApi
import org.json.JSONObject

interface IRecordProcessService : IModuleApi , IIndieProcessService{

    /**
     * IScreenRecordService declares this with the same types, but there the second parameter is
     * named taskId. Callers using named arguments must use the name from the interface type they
     * hold.
     */
    fun setUploadMaxSpeed(speed: Int, roundId: String): Boolean

    fun getReplayTrackIdForTask(taskId: String): String

    fun getWebTraffic(taskId: String, funcType: FuncType, trafficCallback: WebTrafficCallback)

    /**
     * Returns a String synchronously, unlike the callback-based methods; the taskId-keyed methods
     * below take a String of this kind.
     */
    fun generateHighlightTask(config: ProcessConfig): String

    fun pauseTaskWithId(taskId: String): Boolean

    fun resumeTaskWithId(taskId: String): Boolean

    fun deleteTaskWithId(taskId: String): Boolean

    fun postRecordProcess(taskId: String, callback: PostProcessCallback)

    /**
     * Reports through the callback and also returns a List<String> directly, so callers get two
     * channels of output.
     */
    fun fetchLastPendingHighlightVideos(app: Application, callback: PostProcessCallback): List<String>

    fun requestNeedUpdate(callback: INeedUpdateCallback)

    /**
     * The return type is nullable, so callers must handle a missing handler.
     */
    fun obtainDownloadHandler(app: Application, videoFileInfo: VideoFileInfo) : IVideoDownloadHandler?

    fun queryShareInfo(
        roleId: String?, serverId: Int, aliasId: String?, extra: JSONObject?,
        callback: QueryShareInfoCallback
    )

    /**
     * Takes an untyped parameter map, so the keys and value types are not checked at compile time.
     */
    fun fetchUserVideoList(
        context: Context, params: Map<String, Any>,
        callback: FetchMarketingCallback
    )

    fun fetchOtherVideoList(
        serverId: Int, roleId: String?, targetServerId: Int,
        targetRoleId: String?, pageToken: String?, count: Int,
        callback: FetchOtherVideoCallback
    )

    /**
     * The defaults let callers omit the editor and download services. iOldNetApi stays untyped and
     * nullable, as in indieInit.
     */
    @InternalApi
    fun init(
        context: Context, iOldNetApi: Any?,
        veEditorService: IVEVideoEditorService? = null,
        iDownloadService: IReplayDownloadService? = null
    )

    fun calculateCacheSize(callback: ICalculateCacheCallback)

    /**
     * Takes a nullable IProcessInjector.
     */
    @InternalApi
    fun setInjector(injector: IProcessInjector?)

    fun downloadMaterial(callback: IDownloadMaterialCallback)

    /**
     * Both the alias id and the callback are nullable.
     */
    fun queryVideoProgress(aliasId: String?,callback: IProgressCallback?)

    fun hasKeyMoment(taskId: String, callback: QueryKeyMomentCallback)

    fun saveToServer(taskId: String,saveToServerCallback: SaveToServerCallback)

    /**
     * Takes a nullable path and returns a Boolean result.
     */
    fun deleteLocalFile(filePath: String?): Boolean

    fun clearCache()

    fun fetchVideoListWithAliasIds(serverId: Int, roleId: String?,aliasIdList:List<String>,callback:FetchVideoListCallback)

    fun hasCollection(taskId : String,callback:QueryCollectionCallback)

    fun hasPictureList(taskId : String,callback: QueryPictureListCallback)

    fun deleteVideoRecord(context: Context, params: Map<String, Any>, callback: DeleteVideoRecordCallback)

}
