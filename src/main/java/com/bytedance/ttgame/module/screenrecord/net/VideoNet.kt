/*
 * Builds request parameter maps for a screen-recording backend and wraps each call in an RxJava
 * stream, then hands the raw response to a named mapper, error consumer or subscriber object.
 * Companion functions need only global state from ReplayManager and the INetApi given to init.
 * Instance methods also add server_id and role_id from the ProcessConfig the object holds, through
 * getDefaultParams. Almost every request carries the same identity fields: sdk_open_id, auth_type,
 * aid, app_id, access_token when one exists, and package and SDK version when auth type is 1. init
 * must run before any call that goes through request, because that property is lateinit.
 */
package com.bytedance.ttgame.module.screenrecord.net

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.SingleDataObserver
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.getCutInfoStart
import com.bytedance.ttgame.module.screenrecord.remoteEditStart
import com.bytedance.ttgame.module.screenrecord.getRemoteStatusStart
import com.bytedance.ttgame.module.screenrecord.videoUploadStart
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo
import com.bytedance.ttgame.module.screenrecord.api.VideoInfoData
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.module.screenrecord.net.model.FetchMarketingResponse
import com.bytedance.ttgame.module.screenrecord.net.model.FetchOtherVideoInfoListResponse
import com.bytedance.ttgame.module.screenrecord.net.model.FetchVideoInfoListWithAliasIdsResponse
import com.bytedance.ttgame.module.screenrecord.process.simple.MediaEditorWorker
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.task.IHighlightProcessTask

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.jvm.internal.Ref

import org.json.JSONArray
import org.json.JSONObject

/**
 * The held ProcessConfig supplies server_id, role_id and cut mode to instance requests, so one
 * object serves one processing configuration, while companion members need no instance.
 */
class VideoNet(internal val userConfig: ProcessConfig) {
    companion object {
        const val TAG = "VideoNet"

        /**
         * Reading this before init has assigned it throws UninitializedPropertyAccessException, so
         * init must come first.
         */
        internal lateinit var request: INetApi
        /**
         * Built when the companion is first touched and shared by every user of the companion,
         * since it is bound to the main looper rather than to any instance.
         */
        val mMainHandler = Handler(Looper.getMainLooper())

        const val UPLOAD_VIDEO_TYPE_AI = 2

        const val QUERY_LOOP_COUNT = 120

        const val SERVER_PROCESS_SOURCE_FAILED = -1 //原视频处理失败

        const val SERVER_PROCESS_FAILED = -100 //server审核、处理失败

        const val SERVER_PROCESS_SUCCESS = 100 //server审核、处理成功

        const val SERVER_NOT_CONFIG =
            -5002 //GetResourceList接口，如果返回此错误码，表示server资源没有配置成功

        const val SERVER_LOGIN_INFO_TIMEOUT =
            -1003 //服务登录信息过期，需要重新调用登录接口

        const val SERVER_LOGIN_INFO_INVALID =
            -1002 //服务登录信息错误，一般是不合法的access_token

        const val SERVER_NET_ERROR = -5003 //服务链接超时、断开...

        /**
         * Replaces the API for every instance and companion call at once, because request is a
         * single shared property.
         */
        internal fun init(req: INetApi) {
            request = req
        }

        /**
         * Falls back to an empty string because the request maps hold non-null String values only.
         */
        private fun getAppId(): String {
            return ReplayManager.appId ?: ""
        }

        private fun getSdkOpenId(): String {
            return ReplayManager.innerConfig?.getSdkOpenId() ?: ""
        }

        /**
         * May be null, and callers add access_token only when a token exists, so a missing token
         * leaves the key out rather than sending an empty value.
         */
        private fun getIndieAccessToken(): String? {
            return ReplayManager.indieAccessToken
        }

        private fun getAuthType(): Int {
            return ReplayManager.authType
        }

        /**
         * zip pairs the first item of each source and emits only when both have emitted, so this
         * yields at most one combined response, built by FetchVCloudConfigCombiner from the region
         * lookup and the network reply.
         */
        fun fetchVCloudConfig(replayTraceId: String): Observable<FetchVCloudConfigResponse> {
            // Emits a single item, so FetchVCloudConfigRegionLookup runs once for each
            // subscription.
            val regionOb = Observable.just(1).map(FetchVCloudConfigRegionLookup)

            val map = mutableMapOf<String, String>()
            map["replay_trace_id"] = replayTraceId
            map["sdk_open_id"] = getSdkOpenId()
            map["auth_type"] = getAuthType().toString()
            map["aid"] = getAppId()
            map["app_id"] = getAppId()

            // Only auth type 1 sends the package name and SDK version; every other auth type
            // leaves both keys out.
            if (getAuthType() == 1) {
                map["replay_sdk_version"] = "3.14.0.0"
                map["app_package"] = ReplayManager.getPackageName()
            }

            getIndieAccessToken()?.let {
                map["access_token"] = it
            }

            return Observable.zip(
                regionOb,
                request.fetchVCloudConfig(map),
                FetchVCloudConfigCombiner
            )
        }

        /**
         * Sends protocol_version 1 with the identity fields and returns the API stream without a
         * mapper.
         */
        fun getEditorResource(): Observable<GetEditorResResponse> {
            val map = mutableMapOf<String, String>()
            map["sdk_open_id"] = getSdkOpenId()
            map["auth_type"] = getAuthType().toString()
            map["aid"] = getAppId()
            map["app_id"] = getAppId()

            if (getAuthType() == 1) {
                map["replay_sdk_version"] = "3.14.0.0"
                map["app_package"] = ReplayManager.getPackageName()
            }

            getIndieAccessToken()?.let {
                map["access_token"] = it
            }

            map["protocol_version"] = 1.toString()
            return request.getEditorResource(map)
        }

        /**
         * Turns every caller value into a string with toString, so {"id": 5} is sent as "5". A
         * non-empty caller sdk_open_id is kept, but auth_type, aid, app_id and a present
         * access_token always overwrite caller values.
         */
        fun deleteVideoRecord(params: Map<String, Any>): Single<WrapperGSDKError> {
            val map = mutableMapOf<String, String>()
            params.forEach {
                map[it.key] = it.value.toString()
            }
            // The null check must come first, because toString on a missing entry gives the text
            // "null", which is not empty and would keep a bogus id. For example, params without
            // sdk_open_id take the global id.
            if (map["sdk_open_id"] == null || TextUtils.isEmpty(map["sdk_open_id"].toString())) {
                map["sdk_open_id"] = getSdkOpenId()
            }
            map["auth_type"] = getAuthType().toString()
            map["aid"] = getAppId()
            map["app_id"] = getAppId()

            if (getAuthType() == 1) {
                map["replay_sdk_version"] = "3.14.0.0"
                map["app_package"] = ReplayManager.getPackageName()
            }

            getIndieAccessToken()?.let {
                map["access_token"] = it
            }

            return request.deleteVideoRecord(map).flatMap(DeleteVideoRecordMapper)
        }

        /**
         * Follows the same merge rules as deleteVideoRecord, then flattens the reply through
         * FetchUserVideoListMapper.
         */
        fun fetchUserVideoList(params: Map<String, Any>): Observable<FetchMarketingResponse> {
            val map = mutableMapOf<String, String>()
            params.forEach {
                map[it.key] = it.value.toString()
            }
            if (map["sdk_open_id"] == null || TextUtils.isEmpty(map["sdk_open_id"].toString())) {
                map["sdk_open_id"] = ReplayManager.innerConfig?.getSdkOpenId() ?: ""
            }
            map["auth_type"] = getAuthType().toString()
            map["aid"] = getAppId()
            map["app_id"] = getAppId()

            if (getAuthType() == 1) {
                map["replay_sdk_version"] = "3.14.0.0"
                map["app_package"] = ReplayManager.getPackageName()
            }

            getIndieAccessToken()?.let {
                map["access_token"] = it
            }

            return request.fetchUserVideoList(map).flatMap(FetchUserVideoListMapper)
        }

        //cp侧查询
        fun queryShareInfo(
            roleId: String?,
            serverId: Int,
            aliasId: String?,
            extra: JSONObject?
        ): Single<ShareInfoResponseData> {
            // A null roleId or aliasId is sent as an empty string and a null extra as "{}", so
            // every key is always present.
            val map = mutableMapOf<String, String>()
            map["server_id"] = serverId.toString()
            map["role_id"] = roleId ?: ""
            map["alias_id"] = aliasId ?: ""
            map["extra"] = extra?.toString() ?: "{}"

            map["sdk_open_id"] = getSdkOpenId()
            map["auth_type"] = getAuthType().toString()
            map["aid"] = getAppId()
            map["app_id"] = getAppId()

            if (getAuthType() == 1) {
                map["replay_sdk_version"] = "3.14.0.0"
                map["app_package"] = ReplayManager.getPackageName()
            }

            getIndieAccessToken()?.let {
                map["access_token"] = it
            }

            // Logs the raw inputs with code -1 before the request is built into a stream.
            Util.debugMonitor(
                "query_share_info",
                -1,
                msg = "cp input param: roleId = $roleId, serverId = $serverId, aliasId = $aliasId, extra = $extra"
            )
            // doOnError sits before flatMap, so the consumer sees failures of the request itself
            // and not errors raised later by QueryShareInfoMapper.
            return request.queryShareInfo(map)
                .doOnError(QueryShareInfoErrorConsumer)
                .flatMap(QueryShareInfoMapper)
        }

        /**
         * Unlike the INetApi calls, this performs the GET on the calling thread at call time and
         * not on subscription, then wraps the parsed reply in Single.just.
         */
        fun fetchOtherVideoList(
            serverId: Int,
            roleId: String?,
            targetServerId: Int,
            targetRoleId: String?,
            pageToken: String?,
            count: Int
        ): Single<VideoInfoData> {
            val map = mutableMapOf<String, String>()
            map["server_id"] = serverId.toString()
            map["role_id"] = roleId ?: ""
            map["target_server_id"] = targetServerId.toString()
            map["target_role_id"] = targetRoleId ?: ""
            map["page_token"] = pageToken ?: ""
            map["count"] = count.toString()

            map["sdk_open_id"] = getSdkOpenId()
            map["auth_type"] = getAuthType().toString()
            map["aid"] = getAppId()
            map["app_id"] = getAppId()

            if (getAuthType() == 1) {
                map["replay_sdk_version"] = "3.14.0.0"
                map["app_package"] = ReplayManager.getPackageName()
            }

            getIndieAccessToken()?.let {
                map["access_token"] = it
            }

            Util.debugMonitor(
                "query_others_video",
                -1,
                msg = "cp input param: serverId = $serverId, roleId = $roleId, " +
                        "targetServerId = $targetServerId, targetRoleId = $targetRoleId, " +
                        "pageToken = $pageToken, count = $count"
            )

            // Any exception, including the NullPointerException from !! when sNetClient or its
            // result is null, a failed cast or a parse failure, is logged with code 1 and returned
            // as Single.error.
            return try {
                val result =
                    ReplayManager.sNetClient?.get(
                        ReplayManager.innerConfig?.getHost() + "gsdk/video_record/role_video_list",
                        map,
                        null
                    )
                Single.just(
                    JsonUtil.gson.fromJson(
                        result!!.data as String,
                        FetchOtherVideoInfoListResponse::class.java
                    )
                )
                    .flatMap(FetchOtherVideoListMapper)
            } catch (e: Exception) {
                e.printStackTrace()
                Util.debugMonitor("query_others_video", 1, msg = "catch error: ${Util.throwableToMsg(e)}")
                Single.error<VideoInfoData>(e)
            }
        }

        /**
         * Joins the ids with commas, so ["a", "b", "c"] becomes "a,b,c" and an empty list sends an
         * empty alias_ids. The GET runs synchronously at call time, with the same catch-and-wrap
         * handling as fetchOtherVideoList.
         */
        fun fetchVideoListWidthAliasIds(
            serverId: Int,
            roleId: String?,
            aliasIdList: List<String>,
        ): Single<List<ReplayVideoInfo>> {
            val sb = StringBuilder()
            val ite: Iterator<*> = aliasIdList.iterator()
            // A comma is appended only when another element follows, which keeps a trailing comma
            // out of the list.
            while (ite.hasNext()) {
                sb.append(ite.next())
                if (ite.hasNext()) sb.append(",")

            }

            val map = mutableMapOf<String, String>()
            map["server_id"] = serverId.toString()
            map["role_id"] = roleId ?: ""
            map["alias_ids"] = sb.toString()

            map["sdk_open_id"] = getSdkOpenId()
            map["auth_type"] = getAuthType().toString()
            map["aid"] = getAppId()
            map["app_id"] = getAppId()

            if (getAuthType() == 1) {
                map["replay_sdk_version"] = "3.14.0.0"
                map["app_package"] = ReplayManager.getPackageName()
            }

            getIndieAccessToken()?.let {
                map["access_token"] = it
            }

            Util.debugMonitor(
                "query_video_by_alias_id",
                -1,
                msg = "serverId: $serverId, roleId: $roleId, aliasIdList: $aliasIdList"
            )

            return try {
                val result =
                    ReplayManager.sNetClient?.get(
                        ReplayManager.innerConfig?.getHost() + "gsdk/video_record/video_info",
                        map,
                        null
                    )
                Single.just(
                    JsonUtil.gson.fromJson(
                        result!!.data as String,
                        FetchVideoInfoListWithAliasIdsResponse::class.java
                    )
                )
                    .flatMap(FetchVideoListWithAliasIdsMapper)
            } catch (e: Exception) {
                e.printStackTrace()
                Util.debugMonitor(
                    "query_video_by_alias_id",
                    1,
                    msg = "catch error: ${Util.throwableToMsg(e)}"
                )
                Single.error<List<ReplayVideoInfo>>(e)
            }
        }

        /**
         * Queries the processed state of one alias id with a single request; any repeat polling is
         * left to the caller.
         */
        fun queryProcessedVideoOnce(
            aliasId: String,
            inner: IProgressableInner?
        ): Observable<List<ProcessedVideos>> {
            Util.debugMonitor("event_query", -1, msg = "aliasId: $aliasId")

            getRemoteStatusStart()

            val map = mutableMapOf<String, String>()
            map["alias_ids"] = aliasId

            map["sdk_open_id"] = getSdkOpenId()
            map["auth_type"] = getAuthType().toString()
            map["aid"] = getAppId()
            map["app_id"] = getAppId()

            if (getAuthType() == 1) {
                map["replay_sdk_version"] = "3.14.0.0"
                map["app_package"] = ReplayManager.getPackageName()
            }

            getIndieAccessToken()?.let {
                map["access_token"] = it
            }

            val downloadObserver: Observable<ProcessedVideosResponse> = request.queryProcessedVideo(map)

            // A Ref holder lets QueryProcessedVideoOnceMapper read and change the timeout flag by
            // reference. It starts false and is shared by every item the mapper handles on this
            // stream.
            val timeout = Ref.BooleanRef()
            timeout.element = false

            return downloadObserver.flatMap(
                QueryProcessedVideoOnceMapper(
                    timeout,
                    inner
                )
            )

        }
    }

    /**
     * Returns a fresh map on each call, so callers can add keys without affecting other requests.
     * A null roleId becomes an empty string.
     */
    fun getDefaultParams(): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        map["sdk_open_id"] = getSdkOpenId()
        map["server_id"] = userConfig.serverId.toString()
        map["role_id"] = userConfig.roleId ?: ""
        map["auth_type"] = getAuthType().toString()
        map["aid"] = getAppId()
        map["app_id"] = getAppId()

        if (getAuthType() == 1) {
            map["replay_sdk_version"] = "3.14.0.0"
            map["app_package"] = ReplayManager.getPackageName()
        }

        getIndieAccessToken()?.let {
            map["access_token"] = it
        }

        return map
    }

    /**
     * The map building and the video parse are deferred into Observable.create on the io
     * scheduler, so they run off the caller's thread once subscribed. start is taken at call time,
     * so the elapsed time given to the mapper includes any wait before subscription.
     */
    fun uploadCpJson(
        cpJson: String,
        videoPath: String,
        roundId: String,
        traceId: String,
        extraInfo: String = "{}",
        task: IProcessTask? = null
    ): Observable<AiBuildInfoList> {
        val start = System.currentTimeMillis()
        // Logs only the JSON length, not its content.
        task?.debugProcessMonitor("check", 0, extra = "cpJson sz: ${cpJson.length}")

        getCutInfoStart()

        return Observable.create<MutableMap<String, String>> {
            val map = getDefaultParams()
            map["cp_json"] = cpJson
            // Maps the cut mode to the server's type code: AI to 0, CLIENT to 1, COLLECTION to 3,
            // and any other mode to -1.
            map["ailab_process_type"] = when (userConfig.cutMode) {
                CutMode.AI -> "0"
                CutMode.CLIENT -> "1"
                CutMode.COLLECTION -> "3"
                else -> "-1"
            }
            // When parsing yields null, toString on the null-safe calls sends the text "null" for
            // width, height and duration.
            val info = MediaEditorWorker.ffmpegParseVideoInfo(videoPath)
            map["video_width"] = info?.width.toString()
            map["video_height"] = info?.height.toString()
            map["video_duration"] = info?.duration.toString()
            map["round_id"] = roundId
            map["protocol_version"] = 1.toString()
            map["replay_trace_id"] = traceId
            map["extra_info"] = extraInfo //业务方参数

            // Emits exactly one map and completes, so VideoNetUploadCpJsonMapper runs once per
            // subscription.
            it.onNext(map)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .flatMap(VideoNetUploadCpJsonMapper(this, task, start))
    }

    /**
     * Adds the alias, vid, round and trace ids to the defaults, whose server and role come from
     * the held config, then maps the reply through AsyncLocalEditorStatusMapper.
     */
    fun asyncLocalEditorStatus(
        userConfig: ProcessConfig,
        aliasId: String,
        vid: String,
        roundId: String,
        replayTraceId: String
    ): Observable<String> {
        val map = getDefaultParams()
        map["alias_id"] = aliasId
        map["vid"] = vid
        map["round_id"] = roundId
        map["replay_trace_id"] = replayTraceId
        return request.asyncLocalEditorStatus(
            map
        ).flatMap(AsyncLocalEditorStatusMapper)
    }

    /**
     * Serialises videoInfos to JSON with the shared Gson instance and sends the boolean as "true"
     * or "false". part_count and collection_count are always sent as "0".
     */
    fun uploadVids(
        aliasId: String,
        isGenerateRemoteDirectly: Boolean,
        roundId: String,
        type: Int,
        extra: String,
        videoInfos: List<UploadVideoUnit>,
        traceId: String
    ): Observable<String> {
        Util.debugMonitor(
            "upload_vids",
            -1,
            msg = "roundId: $roundId, type: $type, extra: $extra, videoInfos: ${videoInfos}"
        )

        // Called while the request is being built, before the returned stream is subscribed.
        remoteEditStart()

        val map = getDefaultParams()
        map["app_id"] = getAppId()
        map["round_id"] = roundId
        map["part_count"] = "0"
        map["collection_count"] = "0"
        map["video_infos"] = JsonUtil.gson.toJson(videoInfos)

        map["highlight_process_type"] = type.toString()

        map["extra"] = extra // 业务方透传参数
        map["alias_id"] = aliasId
        map["is_generate_remote_directly"] = isGenerateRemoteDirectly.toString()
        map["replay_trace_id"] = traceId

        return request.uploadVids(
            map
        ).flatMap(UploadVidResponseMapper)
    }

    /**
     * Takes the round id, CP JSON and trace id from the task; a null extraInfo is sent as "{}".
     * The error logger sees request failures only, since it comes before PickPicturesMapper.
     */
    fun pickPictures(processTask: IHighlightProcessTask): Single<PicturePickResponseData> {
        val map = getDefaultParams()
        map["round_id"] = processTask.mTaskId
        map["cp_json"] = processTask.mCpJson
        map["extra_info"] = processTask.mProcessConfig.extraInfo ?: "{}"
        map["replay_trace_id"] = processTask.mReplayTraceId

        Util.debugMonitor("check_picture", -1)

        return request.pickPictures(map)
            .doOnError(PickPicturesErrorLogger)
            .flatMap(PickPicturesMapper)
    }

    /**
     * Order matters: request errors are logged first, PictureUploadConfigMapper unwraps the reply,
     * and PictureUploadRegionSetter then adjusts the resulting config.
     */
    fun fetchPictureUploadConfig(processTask: IHighlightProcessTask): Single<PictureUploadConfigResponseData> {
        val map = getDefaultParams()
        map["replay_trace_id"] = processTask.mReplayTraceId
        Util.debugMonitor("picture_config", -1)

        return request.fetchPictureUploadConfig(map)
            .doOnError(PictureUploadConfigErrorConsumer)
            .flatMap(PictureUploadConfigMapper)
            .map(PictureUploadRegionSetter)
    }

    /**
     * Both subscribeOn and observeOn use io, so the upload and the result callbacks both run on io
     * threads, never the main thread.
     */
    fun uploadPictures(
        files: List<String>,
        pictureUploadConfig: PictureUploadConfigResponseData,
        processTask: HighlightProcessTask,
        progressCallBack: IProgressableInner
    ): Single<Map<String, String>> {
        return Single.create(
            PictureUploadSubscribe(files, processTask, progressCallBack, pictureUploadConfig)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    /**
     * Sends round id, extra info ("{}" when null) and trace id, and logs request errors before
     * VideoNetUploadActivityInfoMapper runs.
     */
    fun uploadActivityInfo(processTask: HighlightProcessTask): Single<String> {
        val map = getDefaultParams()
        map["round_id"] = processTask.mTaskId
        map["extra_info"] = processTask.mProcessConfig.extraInfo ?: "{}"
        map["replay_trace_id"] = processTask.mReplayTraceId

        Util.debugMonitor("upload_activity_info", -1)
        return request.uploadActivityInfo(map)
            .doOnError(VideoNetUploadActivityInfoErrorConsumer)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap(VideoNetUploadActivityInfoMapper)
    }

    /**
     * Requires mPickPictureResponse and mPicturePath2TosKeyMap to be set on the task before the
     * call; otherwise !! throws at call time, before any stream exists.
     */
    fun uploadPictureIds(processTask: HighlightProcessTask): Single<String> {
        val map = getDefaultParams()
        map["round_id"] = processTask.mTaskId
        map["match_info"] =
            processTask.mPickPictureResponse!!.matchInfo
        map["replay_trace_id"] = processTask.mReplayTraceId

        val picInfoJsonArray = JSONArray()
        // Each picked name is resolved in two steps: from name to local path, then from path to
        // uploaded key. A name missing from picturePathMap gives path "", which is then looked up
        // as "", so that entry is sent with an empty image_id.
        for (pictureName in processTask.mPickPictureResponse!!.toPictureNameList()) {
            val picInfo = JSONObject()
            picInfo.put("pic_name", pictureName)
            val picturePath = processTask.mProcessConfig.picturePathMap?.get(pictureName) ?: ""
            val imageId = processTask.mPicturePath2TosKeyMap!!.get(picturePath) ?: ""
            picInfo.put("image_id", imageId)
            // Width and height are read from the local file, so they describe the picture as it
            // sits on disk.
            val (width, height) = Util.getPictureSize(picturePath)
            picInfo.put("width", width)
            picInfo.put("height", height)
            picInfoJsonArray.put(picInfo)
        }
        // Each entry becomes an object with pic_name, image_id, width and height, and all of them
        // are sent as one JSON array string in pic_info.
        val picInfoJson = picInfoJsonArray.toString()
        map["pic_info"] = picInfoJson
        Util.debugMonitor("upload_picture_ids", -1)
        return request.uploadPictureIds(map)
            .doOnError(VideoNetUploadPictureIdsErrorConsumer)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap(VideoNetUploadPictureIdsMapper)
    }

    /**
     * Polling state lives in Ref holders that VideoNetQueryProcessedVideosSubscriber reads and
     * writes. The loop count starts at 0, done and error at false, code at -1, msg empty, and
     * timer and download observer at null. Each call creates fresh holders, but subscribing twice
     * to the same Single reuses the state left by the first subscription.
     */
    @SuppressLint("CheckResult")
    fun queryProcessedVideos(
        queryId: String,
        task: HighlightProcessTask?,
        inner: IProgressableInner?
    ): Single<List<DownloadedVideo>> {
        Util.debugMonitor("event_query", -1, msg = "queryId: $queryId")

        task?.mProcessTracker?.processStart()

        val loop = Ref.IntRef()
        loop.element = 0
        val done = Ref.BooleanRef()
        done.element = false
        val error = Ref.BooleanRef()
        error.element = false
        val code = Ref.IntRef()
        code.element = -1
        val info = Ref.ObjectRef<Any>()
        info.element = WrapperGSDKError(-121002)
        val msg = Ref.ObjectRef<String>()
        msg.element = ""
        val timer = Ref.ObjectRef<Disposable?>()
        timer.element = null
        val downloadObserver = Ref.ObjectRef<SingleDataObserver<Boolean>?>()
        downloadObserver.element = null

        var map = getDefaultParams()
        map["upload_id"] = queryId
        // With a null task the trace id is sent empty, and no tracker start is recorded.
        map["replay_trace_id"] = task?.mReplayTraceId ?: ""

        return Single.create(
            VideoNetQueryProcessedVideosSubscriber(
                task,
                downloadObserver,
                timer,
                code,
                info,
                map,
                done,
                error,
                msg,
                loop,
                inner
            )
        ).subscribeOn(
            Schedulers.io()
        ).observeOn(Schedulers.io())
    }

    /**
     * The uploader settings and start time are read at call time, not on subscription. No
     * subscribeOn is applied here, so VideoUploadSubscribe runs on whatever thread subscribes
     * unless the caller adds a scheduler.
     */
    fun uploadVideos(
        config: FetchVCloudConfigResponseData,
        files: List<File>,
        inner: IProgressableInner? = null,
        status: IProcessTask.TaskHighlightProcessStatus? = null,
        processTask: IHighlightProcessTask,
        processor: PostRecordProcessor? = null
    ): Observable<List<String>> {
        val isUseIOCUploader = ScreenRecordSettings.isUseUploadSdkV2()
        val socketNum = ScreenRecordSettings.uploaderSocketNum()
        val concurrentFactor = ScreenRecordSettings.uploaderConcurrentFactor()

        val start = System.currentTimeMillis()
        processTask.debugProcessMonitor(
            "upload", processTask.mGpmBeginEventStatus,
            extra = "config: $config, files: $files"
        )

        // Runs at call time, so it fires even if the returned Observable is never subscribed.
        videoUploadStart()

        return Observable.create<List<String>>(
            VideoUploadSubscribe(
                files, status, processor, processTask, isUseIOCUploader, config, start,
                socketNum, concurrentFactor, inner
            )
        )
    }

    /**
     * Sends the defaults plus a fixed from_module of "VE", logs request errors, then maps the
     * reply through VesdkAuthParamMapper.
     */
    fun getVESDKAuthParam(): Observable<VESDKAuthParamResponseData> {
        Util.debugMonitor("get_vesdk_auth_param", -1)

        val map = getDefaultParams()
        map["from_module"] = "VE"

        return request.getVESDKAuthParam(map)
            .doOnError(VesdkAuthParamErrorLogger)
            .flatMap(VesdkAuthParamMapper)
    }
}
