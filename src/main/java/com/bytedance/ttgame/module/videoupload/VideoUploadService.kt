/*
 * Exposes the SDK's video features: letting the player pick or record a video, starting an upload
 * task, fetching play info in batches, deleting a video and requesting a review. Each public
 * method is wrapped in paired monitor enter/exit calls. Each then checks, in order, a cached
 * emulator flag, its required fields and the login state (upload checks login before fields).
 * Failures are reported through the caller's callback with a GSDKError rather than thrown. Video
 * access bounces through ProxyPermissionActivity and VideoAccessActivity, and ResultReceiver
 * subclasses carry the outcome back to the caller on the main thread. The network methods share
 * one lazily built IRetrofit and finish asynchronously in their enqueue callbacks.
 */
package com.bytedance.ttgame.module.videoupload

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.framework.module.util.PermissionUtil
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.main.internal.net.IRetrofit
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.videoupload.api.BatchGetResult
import com.bytedance.ttgame.module.videoupload.api.BatchGetVideosConfig
import com.bytedance.ttgame.module.videoupload.api.DeleteVideoConfig
import com.bytedance.ttgame.module.videoupload.api.IVideoUploadService
import com.bytedance.ttgame.module.videoupload.api.IVideoUploadTask
import com.bytedance.ttgame.module.videoupload.api.RequestReviewConfig
import com.bytedance.ttgame.module.videoupload.api.VideoAccessResult
import com.bytedance.ttgame.module.videoupload.api.VideoUploadAccessType
import com.bytedance.ttgame.module.videoupload.api.VideoUploadConfig
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import gsdk.impl.mediaupload.video.BatchGetVodReq
import gsdk.impl.mediaupload.video.DeleteVodReq
import gsdk.impl.mediaupload.video.PlayInfo
import gsdk.impl.mediaupload.video.ReviewResult
import gsdk.impl.mediaupload.video.ReviewVodReq
import gsdk.impl.mediaupload.video.Response2
import gsdk.impl.mediaupload.video.VodApi
import gsdk.impl.mediaupload.video.VideoUploadTaskImpl
import java.io.FileInputStream
import java.io.IOException

/**
 * The service keeps no per-request state. The only instance state is the emulator flag read once
 * at construction, the monitor, and the shared retrofit client, so one instance can serve any
 * number of calls.
 */
class VideoUploadService : IVideoUploadService {

    /**
     * Holds the raw cached string rather than a boolean. Only the exact value "1" blocks the
     * public methods. The "-1" default used when nothing is cached, and any other value, lets them
     * proceed.
     */
    private var isEmulator: String
    /**
     * Exposed as a plain Java field so Java callers can reach the monitor directly without a
     * getter.
     */
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    init {
        // Read once here, so a value cached after this service is constructed is not seen by this
        // instance. The `!!` makes construction throw if no ICacheService is registered.
        val cacheService = ModuleManager.getService(ICacheService::class.java)!!
        isEmulator = cacheService.getString(
            "gsdk_cache_repo",
            "is_emulator",
            "-1"
        )
    }

    /**
     * Does not return the video itself; it starts an activity and the result arrives later through
     * the callback. If permissions are missing, PermissionResultReceiver calls this method again
     * once they are granted, which takes the else branch on the second pass.
     */
    override fun accessVideoWithType(
        context: Activity,
        type: VideoUploadAccessType,
        callback: IVideoUploadService.VideoAccessCallback
    ) {
        try{
            // Paired with onApiExit in the finally block, so the exit is recorded even on the
            // early returns below and when startActivity throws.
            moduleApiMonitor.onApiEnter("mediaupload:impl:video","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService","com.bytedance.ttgame.module.videoupload.VideoUploadService","accessVideoWithType", arrayOf("android.app.Activity","com.bytedance.ttgame.module.videoupload.api.VideoUploadAccessType","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService\$VideoAccessCallback"), "void")
            // Rejected before any permission prompt, so an emulator never sees a dialog and the
            // callback fails synchronously with the emulator-not-supported error.
            if (isEmulator == "1") {
                glog.d(TAG, "accessVideoWithType不支持模拟器")
                callback.onAccessFail(
                    GSDKError(
                        -502003,
                        "不支持模拟器"
                    )
                )
                return
            }

            // The `when` is exhaustive over the two access types, so it yields an array in every
            // case. Camera access asks for both CAMERA and READ_EXTERNAL_STORAGE; album access
            // asks only for storage.
            val permissions = when (type) {
                VideoUploadAccessType.VIDE0_UPLOAD_ACCESS_CAMERA -> arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                VideoUploadAccessType.VIDEO_UPLOAD_ACCESS_ALBUM -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            // Both branches above produce non-empty arrays, so the deciding part is
            // PermissionUtil.hasPermissions. If anything is missing, the proxy activity is
            // launched instead of the video picker.
            if (permissions.isNotEmpty() && !PermissionUtil.hasPermissions(
                    context,
                    permissions
                )
            ) {
                // The receiver is put into the intent as a Parcelable, keyed so the proxy activity
                // can find it and report the grant results back under REQUEST_CODE_PERMISSION.
                val ps = Intent(context, ProxyPermissionActivity::class.java)
                ps.putExtra(
                    KEY_PERMISSION_RECEIVER,
                    PermissionResultReceiver(context, type, callback)
                )
                ps.putExtra(KEY_PERMISSIONS, permissions)
                ps.putExtra(KEY_REQUEST_CODE, REQUEST_CODE_PERMISSION)
                // Started with startActivity rather than startActivityForResult; the result comes
                // back only through the ResultReceiver extras, not through onActivityResult.
                context.startActivity(ps)
            } else {
                val i = Intent(context, VideoAccessActivity::class.java)
                // Encodes the source as an int for VideoAccessActivity: camera gives 1, album
                // gives 0.
                i.putExtra(KEY_SOURCE_TYPE, if (type == VideoUploadAccessType.VIDE0_UPLOAD_ACCESS_CAMERA) 1 else 0)
                // VideoAccessActivity is expected to send REQUEST_CODE_VIDEO_ALBUM or
                // REQUEST_CODE_VIDEO_CANERA with KEY_FILE_PATH. Any other code is ignored by the
                // receiver, and the callback then never fires.
                i.putExtra(KEY_ACCESS_RECEIVER, VideoAccessResultReceiver(context, callback))
                context.startActivity(i)
            }
        }finally {
            moduleApiMonitor.onApiExit("mediaupload:impl:video","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService","com.bytedance.ttgame.module.videoupload.VideoUploadService","accessVideoWithType", arrayOf("android.app.Activity","com.bytedance.ttgame.module.videoupload.api.VideoUploadAccessType","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService\$VideoAccessCallback"), "void")
        }
    }

    /**
     * Returns null on every early failure, after the listener has already been told why. A
     * non-null task is returned only when every check passes. The upload itself is driven by
     * VideoUploadTaskImpl, not by this method.
     */
    override fun uploadVideoWithConfig(
        context: Activity,
        config: VideoUploadConfig
    ): IVideoUploadTask? {
        try{
            moduleApiMonitor.onApiEnter("mediaupload:impl:video","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService","com.bytedance.ttgame.module.videoupload.VideoUploadService","uploadVideoWithConfig", arrayOf("android.app.Activity","com.bytedance.ttgame.module.videoupload.api.VideoUploadConfig"), "com.bytedance.ttgame.module.videoupload.api.IVideoUploadTask")
            if (isEmulator == "1") {
                glog.d(TAG, "uploadVideWithConfig不支持模拟器")
                config.listener.onVideoUploadFailed(
                    GSDKError(
                        -502003,
                        "不支持模拟器"
                    ), null
                )
                return null
            }

            // Fetched with `!!`, so a missing config service throws inside the try. The finally
            // block still records the API exit.
            val config_Service: IGameSdkConfigService =
                ModuleManager.getService(IGameSdkConfigService::class.java)!!
            // Login is checked before the path and role fields here, unlike batch get and delete.
            // A call that is both logged out and missing fields gets -500002 rather than -500001.
            if (config_Service.uniqueId.isNullOrEmpty()) {
                glog.d(TAG, "uploadVideWithConfig 未登录")
                config.listener.onVideoUploadFailed(GSDKError(-500002, "请先登录"), null)
                return null
            }
            // Only empty strings are rejected here. A non-empty path that does not exist on disk
            // passes and is left for the task to handle.
            if (config.videoPath.isEmpty() || config.roleID.isEmpty()) {
                glog.d(TAG, "uploadVideWithConfig path or role 为空")
                config.listener.onVideoUploadFailed(
                    GSDKError(
                        -500001,
                        "path or roleid 为空串"
                    ), null
                )
                return null
            }
            return VideoUploadTaskImpl(context, config)
        }finally {
            moduleApiMonitor.onApiExit("mediaupload:impl:video","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService","com.bytedance.ttgame.module.videoupload.VideoUploadService","uploadVideoWithConfig", arrayOf("android.app.Activity","com.bytedance.ttgame.module.videoupload.api.VideoUploadConfig"), "com.bytedance.ttgame.module.videoupload.api.IVideoUploadTask")
        }
    }

    /**
     * Validates input, builds a BatchGetVodReq from the config plus the logged-in identity, and
     * enqueues it. The callback receives either onBatchSuccess with one BatchGetResult per
     * returned PlayInfo, or a single onBatchError.
     */
    override fun batchGetVideosWithConfig(
        vids: Array<String>,
        config: BatchGetVideosConfig,
        callback: IVideoUploadService.VideoBatchGetCallback
    ) {
        try{
            moduleApiMonitor.onApiEnter("mediaupload:impl:video","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService","com.bytedance.ttgame.module.videoupload.VideoUploadService","batchGetVideosWithConfig", arrayOf("java.lang.String[]","com.bytedance.ttgame.module.videoupload.api.BatchGetVideosConfig","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService\$VideoBatchGetCallback"), "void")
            if (isEmulator == "1") {
                glog.d(TAG, "batchGetVideosWithConfig 不支持模拟器")
                callback.onBatchError(
                    GSDKError(
                        -502003,
                        "不支持模拟器"
                    )
                )
                return
            }

            // An empty vids array fails before any request is built, so the server is never asked
            // for zero videos.
            if (vids.isEmpty() || config.roleID.isEmpty()) {
                glog.d(TAG, "batchGetVideosWithConfig vids or role 不能为空")
                callback.onBatchError(
                    GSDKError(
                        -500001,
                        "vids or role 不能为空"
                    )
                )
                return
            }

            val config_Service: IGameSdkConfigService =
                ModuleManager.getService(IGameSdkConfigService::class.java)!!
            if (config_Service.uniqueId.isNullOrEmpty()) {
                glog.d(TAG, "batchGetVideosWithConfig 未登录")
                callback.onBatchError(GSDKError(-500002, "请先登录"))
                return
            }

            // The three config enums go over the wire differently: codecType and definition as
            // their ordinals, formatType as its own value. Reordering the codec or definition enum
            // constants therefore changes what the server receives.
            val req = BatchGetVodReq(
                roleId = config.roleID,
                serverId = config.serverID,
                openId = ModuleManager.getService(IGameSdkConfigService::class.java)!!.uniqueId,
                accessToken = ModuleManager.getService(IGameSdkConfigService::class.java)!!.accessToken,
                vids = vids,
                codec = config.codecType.ordinal,
                definition = config.definition.ordinal,
                formatType = config.formatType.value,
                originalVod = config.getOriginalVod
            )

            // enqueue returns at once, so onApiExit in the finally block runs before either
            // response callback.
            val call: Call<Response2<List<PlayInfo>>> =
                retrofit.create(VodApi::class.java).batchGetVod(req, true)
            call.enqueue(object : Callback<Response2<List<PlayInfo>>?> {
                override fun onResponse(
                    call: Call<Response2<List<PlayInfo>>?>?,
                    response: SsResponse<Response2<List<PlayInfo>>?>?
                ) {
                    // An empty data list counts as failure, not as an empty success. The error's
                    // sub-code comes from the server body when present; for example, a body code
                    // of 1001 gives sub-code 1001. With no response at all, it falls back to
                    // -500007.
                    if (response == null || !response.isSuccessful || response.body().code != 0 || response.body().data.isNullOrEmpty()) {
                        glog.e(TAG, "batchGetVideosWithConfig 获取失败 ${response?.body()?.code}")
                        callback.onBatchError(
                            GSDKError(
                                -500007,
                                "获取url失败",
                                response?.body()?.code ?: -500007,
                                response?.body()?.message
                            )
                        )
                        return
                    }
                    glog.d(TAG, "batchGetVideosWithConfig 获取成功")
                    // The data was checked non-empty just above, so the result list has at least
                    // one entry.
                    callback.onBatchSuccess(generateBatchGetResult(response.body().data))
                }

                // Transport failures are reported as -503001 without the Throwable; only the log
                // line marks them.
                override fun onFailure(call: Call<Response2<List<PlayInfo>>?>?, e: Throwable?) {
                    glog.e(TAG, "batchGetVideosWithConfig 网络错误")
                    callback.onBatchError(
                        GSDKError(
                            -503001,
                            "网络错误，获取失败"
                        )
                    )
                }
            })
        }finally {
            moduleApiMonitor.onApiExit("mediaupload:impl:video","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService","com.bytedance.ttgame.module.videoupload.VideoUploadService","batchGetVideosWithConfig", arrayOf("java.lang.String[]","com.bytedance.ttgame.module.videoupload.api.BatchGetVideosConfig","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService\$VideoBatchGetCallback"), "void")
        }
    }

    /**
     * Maps each PlayInfo one-to-one onto a BatchGetResult in the same order. A null list yields an
     * empty mutable list instead of failing.
     */
    private fun generateBatchGetResult(data: List<PlayInfo>?): MutableList<BatchGetResult> {
        val results: MutableList<BatchGetResult> = mutableListOf()
        data?.forEach {
            val batchGetResult = BatchGetResult(it.vid, it.status, it.videoInfos, it.originalVideoInfo)
            results.add(batchGetResult)
        }
        return results
    }

    /**
     * Same check order as batch get: emulator, then the vid and role fields, then login. The
     * outcome always arrives through a single onResult carrying a GSDKError, where code 0 means
     * the delete succeeded.
     */
    override fun deleteVideo(
        config: DeleteVideoConfig,
        callback: IVideoUploadService.VideoDeleteCallback
    ) {
        try{
            moduleApiMonitor.onApiEnter("mediaupload:impl:video","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService","com.bytedance.ttgame.module.videoupload.VideoUploadService","deleteVideo", arrayOf("com.bytedance.ttgame.module.videoupload.api.DeleteVideoConfig","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService\$VideoDeleteCallback"), "void")
            if (isEmulator == "1") {
                glog.d(TAG, "deleteVideo 不支持模拟器")
                callback.onResult(
                    GSDKError(
                        -502003,
                        "不支持模拟器"
                    )
                )
                return
            }

            if (config.vid.isEmpty() || config.roleID.isEmpty()) {
                glog.d(TAG, "deleteVideo vid or role 不能为空")
                callback.onResult(
                    GSDKError(
                        -500001,
                        "vid or roleid 为空串"
                    )
                )
                return
            }

            val config_Service: IGameSdkConfigService =
                ModuleManager.getService(IGameSdkConfigService::class.java)!!
            if (config_Service.uniqueId.isNullOrEmpty()) {
                glog.d(TAG, "deleteVideo 未登录")
                callback.onResult(GSDKError(-500002, "请先登录"))
                return
            }

            // The access token is sent under the field name token here, whereas the batch request
            // uses accessToken.
            val req = DeleteVodReq(
                vid = config.vid,
                roleId = config.roleID,
                serverId = config.serverID,
                openId = ModuleManager.getService(IGameSdkConfigService::class.java)!!.uniqueId,
                token = ModuleManager.getService(IGameSdkConfigService::class.java)!!.accessToken
            )
            val call =
                retrofit.create(VodApi::class.java).deleteVod(true, req)
            // DeleteVideoCallback turns both the HTTP result and network failure into one onResult
            // call.
            call.enqueue(DeleteVideoCallback(callback))
        }finally {
            moduleApiMonitor.onApiExit("mediaupload:impl:video","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService","com.bytedance.ttgame.module.videoupload.VideoUploadService","deleteVideo", arrayOf("com.bytedance.ttgame.module.videoupload.api.DeleteVideoConfig","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService\$VideoDeleteCallback"), "void")
        }
    }

    /**
     * Reports through onResult(error, reviewStatus). Every failure path, including the emulator,
     * field and login checks, passes 0 as the status, and only a successful server reply carries
     * the real reviewStatus.
     */
    override fun requestReview(
        config: RequestReviewConfig,
        callback: IVideoUploadService.VideoReviewCallback
    ) {
        try{
            moduleApiMonitor.onApiEnter("mediaupload:impl:video","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService","com.bytedance.ttgame.module.videoupload.VideoUploadService","requestReview", arrayOf("com.bytedance.ttgame.module.videoupload.api.RequestReviewConfig","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService\$VideoReviewCallback"), "void")
            if (isEmulator == "1") {
                glog.d(TAG, "requestReview 不支持模拟器")
                callback.onResult(
                    GSDKError(
                        -502003,
                        "不支持模拟器"
                    ), 0
                )
                return
            }

            if (config.vid.isEmpty() || config.roleId.isEmpty()) {
                glog.d(TAG, "requestReview vid or roleid 为空串")
                callback.onResult(
                    GSDKError(
                        -500001,
                        "vid or roleid 为空串"
                    ), 0
                )
                return
            }

            val config_Service: IGameSdkConfigService =
                ModuleManager.getService(IGameSdkConfigService::class.java)!!
            if (config_Service.uniqueId.isNullOrEmpty()) {
                glog.d(TAG, "requestReview 未登录")
                callback.onResult(
                    GSDKError(
                        -500002,
                        "请先登录"
                    ), 0
                )
                return
            }

            // ReviewVodReq is built positionally, with the access token before the unique id. The
            // argument order must match the constructor's parameter order, because no named
            // arguments guard it.
            val call = retrofit.create(VodApi::class.java)
                .reviewVod(
                    true,
                    ReviewVodReq(
                        config.roleId,
                        config.serverId,
                        ModuleManager.getService(IGameSdkConfigService::class.java)!!.accessToken,
                        ModuleManager.getService(IGameSdkConfigService::class.java)!!.uniqueId,
                        config.vid,
                        config.reviewStrategy,
                        config.extra,
                        config.defaultPostUrl,
                        config.vodTitle
                    )
                )
            call.enqueue(ReviewCallback(callback))
        }finally {
            moduleApiMonitor.onApiExit("mediaupload:impl:video","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService","com.bytedance.ttgame.module.videoupload.VideoUploadService","requestReview", arrayOf("com.bytedance.ttgame.module.videoupload.api.RequestReviewConfig","com.bytedance.ttgame.module.videoupload.api.IVideoUploadService\$VideoReviewCallback"), "void")
        }
    }

    /**
     * Receives the grant results from ProxyPermissionActivity on the main looper. It keeps the
     * original activity, type and callback so the access flow can be retried once the permissions
     * are granted.
     */
    class PermissionResultReceiver(
        private val context: Activity,
        private val type: VideoUploadAccessType,
        private val callback: IVideoUploadService.VideoAccessCallback
    ) : ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            // Only REQUEST_CODE_PERMISSION is handled. Any other code is silently dropped and the
            // caller's callback is not invoked.
            when (resultCode) {
                REQUEST_CODE_PERMISSION -> {
                    // Each permission's result is read as an int keyed by its permission name. If
                    // the bundle is null, ss is null, matches neither denial value, and falls
                    // through to the retry.
                    var ss = resultData?.getInt(Manifest.permission.READ_EXTERNAL_STORAGE)
                    if (ss == PackageManager.PERMISSION_DENIED) {
                        glog.d(TAG, "ProxyResultReceiver 单次拒绝READ_EXTERNAL_STORAGE权限")
                        callback.onAccessFail(
                            GSDKError(
                                -502001,
                                "单次拒绝READ_EXTERNAL_STORAGE权限"
                            )
                        )
                        return
                    }
                    // -2 表示永久拒绝
                    if (ss == -2) {
                        glog.d(TAG, "ProxyResultReceiver 永久拒绝READ_EXTERNAL_STORAGE权限")
                        callback.onAccessFail(
                            GSDKError(
                                -502002,
                                "永久拒绝READ_EXTERNAL_STORAGE权限"
                            )
                        )
                        return
                    }
                    // Storage is checked first for both types, so a camera request that is denied
                    // both permissions reports the storage denial.
                    if (type == VideoUploadAccessType.VIDE0_UPLOAD_ACCESS_CAMERA) {
                        ss = resultData?.getInt(Manifest.permission.CAMERA)
                        if (ss == PackageManager.PERMISSION_DENIED) {
                            glog.d(TAG, "ProxyResultReceiver 单次拒绝CAMERA权限")
                            callback.onAccessFail(
                                GSDKError(
                                    -502001,
                                    "单次拒绝CAMERA权限"
                                )
                            )
                            return
                        }
                        if (ss == -2) {
                            glog.d(TAG, "ProxyResultReceiver 永久拒绝CAMERA权限")
                            callback.onAccessFail(
                                GSDKError(
                                    -502002,
                                    "永久拒绝CAMERA权限"
                                )
                            )
                            return
                        }
                    }
                    // Re-enters the public method through the module registry, which repeats the
                    // emulator check and the permission check before opening VideoAccessActivity.
                    ModuleManager.getService(IVideoUploadService::class.java)
                        ?.accessVideoWithType(context, type, callback)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Turns the path returned by VideoAccessActivity into a VideoAccessResult, reading the video's
     * metadata on the main thread that delivers the result.
     */
    class VideoAccessResultReceiver(
        private val context: Activity,
        private val callback: IVideoUploadService.VideoAccessCallback
    ) : ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            when (resultCode) {
                // Both album and camera results are handled the same way, since only the file path
                // matters here.
                REQUEST_CODE_VIDEO_ALBUM, REQUEST_CODE_VIDEO_CANERA -> {
                    // A missing path is the only failure reported here. A path that
                    // MediaMetadataRetriever cannot open throws from buildAccessResult instead of
                    // reaching onAccessFail.
                    val videoPath = resultData?.getString(KEY_FILE_PATH)
                    if (videoPath == null) {
                        glog.e(TAG, "VideoAccessResultReceiver 获取视频路径失败")
                        callback.onAccessFail(
                            GSDKError(
                                -500003,
                                "获取视频路径失败"
                            )
                        )
                        return
                    }
                    glog.d(TAG, "VideoAccessResultReceiver 获取视频路径成功")
                    callback.onAccessSuccess(buildAccessResult(videoPath))
                }
                else -> {

                }
            }
        }

        /**
         * Width and height become null if the metadata is absent. mimeType is passed through
         * toString, so an absent value arrives as the text "null" rather than a Kotlin null.
         */
        private fun buildAccessResult(videoPath: String): VideoAccessResult {
            val media = MediaMetadataRetriever()
            media.setDataSource(videoPath)
            // The metadata values are strings and are parsed with toInt, so a non-numeric value
            // throws NumberFormatException here.
            val width = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
            val height = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
            val mimeType =
                media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            // 文件大小，单位KB
            val out = try {
                // Divides the stream's available byte count by 1024.0 to get kilobytes. For
                // example, 2,097,152 bytes gives 2048.0. If opening or reading throws IOException,
                // the size becomes 0.0 and the access still succeeds.
                FileInputStream(videoPath).use { it.available() / 1024.0 }
            } catch (e: IOException) {
                0.0
            }
            // The result is built from the picked path, the two dimensions, the mime text and the
            // size in KB, in that order.
            val accessResult = VideoAccessResult(
                videoPath,
                width,
                height,
                mimeType.toString(),
                out
            )
            return accessResult
        }
    }

    /**
     * Declared for the non-null response type, while its overrides take nullable call and response
     * types. It handles a null response the same way as an unsuccessful one.
     */
    internal class DeleteVideoCallback(val callback: IVideoUploadService.VideoDeleteCallback) :
        Callback<Response2<String>> {
        override fun onResponse(
            call: Call<Response2<String>?>?,
            response: SsResponse<Response2<String>?>?
        ) {
            // Any non-zero body code counts as failure, and no data payload is required. The
            // sub-code falls back to -500007 when there is no body code.
            if (response == null || !response.isSuccessful || response.body().code != 0) {
                glog.e(TAG, "deleteVideo 删除失败 ${response?.body()?.code}")
                callback.onResult(
                    GSDKError(
                        -500008,
                        "删除失败",
                        response?.body()?.code ?: -500007,
                        response?.body()?.message
                    )
                )
                return
            }
            glog.d(TAG, "deleteVideo 删除成功")
            // Success is reported through the same onResult as failure, distinguished only by
            // error code 0.
            callback.onResult(GSDKError(0, "删除成功"))
        }

        override fun onFailure(call: Call<Response2<String>?>?, e: Throwable?) {
            glog.e(TAG, "deleteVideo 网络错误，删除失败")
            callback.onResult(GSDKError(-503001, "网络错误，删除失败"))
        }

    }

    /**
     * Maps a review reply onto the callback's pair of (error, reviewStatus). The status is
     * meaningful only when the error code is 0.
     */
    internal class ReviewCallback(val callback: IVideoUploadService.VideoReviewCallback) :
        Callback<Response2<ReviewResult>> {
        override fun onResponse(
            call: Call<Response2<ReviewResult>?>?,
            response: SsResponse<Response2<ReviewResult>?>?
        ) {
            // A reply with code 0 but a null data field is still treated as failure, which makes
            // the `!!` below safe to reach only with data present.
            if (response == null || !response.isSuccessful || response.body().code != 0 || response.body().data == null) {
                glog.e(TAG, "requestReview 审核失败 ${response?.body()?.code}")
                callback.onResult(
                    GSDKError(
                        -500006,
                        "审核失败",
                        response?.body()?.code ?: -500006,
                        response?.body()?.message
                    ), 0
                )
                return
            }
            glog.d(TAG, "requestReview 审核成功")
            // Passes the server's reviewStatus through unchanged. Its meaning is defined by
            // ReviewResult, not by this class.
            callback.onResult(
                GSDKError(0, "success"), response.body().data!!.reviewStatus
            )
        }

        override fun onFailure(call: Call<Response2<ReviewResult>?>?, e: Throwable?) {
            glog.e(TAG, "requestReview 网络问题，请求审核失败")
            callback.onResult(
                GSDKError(-503001, "网络问题，请求审核失败"),
                0
            )
        }
    }

    /**
     * These keys and request codes are the contract shared with ProxyPermissionActivity and
     * VideoAccessActivity. Changing a value here without changing the matching value on the
     * activity side breaks the round trip.
     */
    companion object {
        const val TAG = "gsdk_videoUpload_service"
        /**
         * Resolved when the companion object is first initialized. It throws at that point if no
         * IGLogService is registered, which affects every method and receiver that logs.
         */
        val glog: IGLogService = ModuleManager.getService(IGLogService::class.java)!!

        /**
         * Used both as the extra passed to the proxy activity and as the result code the
         * permission receiver expects back.
         */
        const val REQUEST_CODE_PERMISSION = 600

        // 权限申请相关的key
        const val KEY_PERMISSION_RECEIVER = "permission_receiver"
        const val KEY_PERMISSIONS = "permissions"
        const val KEY_REQUEST_CODE = "request_code"

        // 页面访问相关状态字段KEY
        const val KEY_SOURCE_TYPE = "source_type"
        const val KEY_ACCESS_RECEIVER = "access_receiver"

        // 页面返回的字段
        const val REQUEST_CODE_VIDEO_ALBUM = 601
        /**
         * Together with REQUEST_CODE_VIDEO_ALBUM, these are the result codes
         * VideoAccessResultReceiver accepts; KEY_FILE_PATH names the extra that carries the picked
         * path.
         */
        const val REQUEST_CODE_VIDEO_CANERA = 602
        const val KEY_FILE_PATH = "file_path"
    }

    /**
     * Built on the first network call and then reused by batch get, delete and review. Every
     * request therefore goes to GSDK_SERVER_URL. A missing IRetrofitService throws on that first
     * use, not at construction.
     */
    private val retrofit: IRetrofit by lazy {
        val service = ModuleManager.getService(IRetrofitService::class.java)!!
        service.createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
    }
}
