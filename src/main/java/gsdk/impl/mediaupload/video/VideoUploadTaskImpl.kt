/*
 * Runs one video upload task in three network steps: fetch upload parameters from the game server,
 * push the file through the uploader, then request a review of the uploaded video id. start()
 * enqueues the parameter request, and its success callback calls configureUploader, which applies
 * the server values and starts the uploader. The uploader's onNotify callback reports progress,
 * failure or cancel to the listener and, on success, calls requestReview. pause() stops the
 * uploader and sets paused, so a later start() resumes the same uploader instead of fetching
 * parameters again.
 */
package gsdk.impl.mediaupload.video

import android.content.Context
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.main.internal.net.IRetrofit
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.module.videoupload.api.IVideoUploadTask
import com.bytedance.ttgame.module.videoupload.api.NetState
import com.bytedance.ttgame.module.videoupload.api.VideoUploadConfig
import com.bytedance.ttgame.module.videoupload.api.VideoUploadResult
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils
import com.ss.android.common.applog.AppLog
import com.ss.ttuploader.TTVideoInfo
import com.ss.ttuploader.TTVideoUploader
import com.ss.ttuploader.TTVideoUploaderListener
import com.ss.ttuploader.UploadEventManager
import java.io.FileInputStream
import org.json.JSONException

class VideoUploadTaskImpl(private val context: Context, private val config: VideoUploadConfig) :
    IVideoUploadTask {

    private val logService: IGLogService =
        ModuleManager.getService(IGLogService::class.java)!!
    private var uploader = TTVideoUploader()
    /**
     * The listener is read from config once, at construction, and every later callback uses this
     * copy.
     */
    private var listener = config.listener
    private var paused = false
    /**
     * Size in whole megabytes, taken from the bytes available() reports when the task is built.
     * The integer divisions truncate before the conversion, so 314,572,800 bytes give 300.0 and
     * 1,048,575 bytes give 0.0. Opening the stream here means construction throws if videoPath
     * cannot be opened.
     */
    private val fileSizeMb: Double =
        (FileInputStream(config.videoPath).use { it.available() } / 1024 / 1024).toDouble()
    private var uploadSucceeded = false
    /**
     * The client for the server URL is built on first use and then reused by both the parameter
     * request and the review request.
     */
    private val retrofitLazy = lazy {
        ModuleManager.getService(IRetrofitService::class.java)!!
            .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
    }

    override fun getTaskID(): String {
        return config.taskID
    }

    override fun start() {
        // After pause(), the already configured uploader is restarted directly and no new
        // parameters are fetched.
        if (paused) {
            uploader.start()
        } else {

            // 获取上传参数
            val videoUploadApi = getRetrofit().create(VodApi::class.java)
            videoUploadApi.fetchVideoUploadParams(
                ModuleManager.getService(IGameSdkConfigService::class.java)!!.accessToken,
                ModuleManager.getService(IGameSdkConfigService::class.java)!!.uniqueId,
                config.roleID,
                config.serverID
            ).enqueue(object : Callback<Response2<VideoUploadParamResult>> {
                override fun onResponse(
                    call: Call<Response2<VideoUploadParamResult>>?,
                    response: SsResponse<Response2<VideoUploadParamResult>>?
                ) {

                    val procName = ProcessUtils.getProcessName(context)
                    logService.e(
                        "gsdk_videoupload_service",
                        "当前进程 = $procName,body = ${response?.body().toString()}}"
                    );

                    // A null response, an HTTP failure, a non-zero body code or missing data each
                    // fail the task. The server's code is passed on when a body exists, and the
                    // task's own code is used otherwise.
                    if (response == null || !response.isSuccessful || response.body().code != 0 || response.body().data == null) {
                        logService.e(
                            "gsdk_videoupload_service",
                            "VideoUploadTask.start 获取上传参数失败 " + response?.body()?.code.toString()
                        )
                        listener.onVideoUploadFailed(
                            GSDKError(
                                -500004,
                                "获取上传参数失败",
                                response?.body()?.code ?: -500004,
                                response?.body()?.message
                            ), null
                        )
                        return
                    }
                    logService.d("gsdk_videoupload_service", "VideoUploadTask.start 获取上传参数成功")

                    // This is reached only with non-null data, which is what lets
                    // configureUploader dereference data with !!.
                    configureUploader(response)
                }

                override fun onFailure(
                    call: Call<Response2<VideoUploadParamResult>>?,
                    error: Throwable?
                ) {
                    logService.e("gsdk_videoupload_service", "VideoUploadTask.start 网络错误，获取上传参数失败 ")
                    listener?.onVideoUploadFailed(
                        GSDKError(
                            -503001,
                            "网络错误，获取上传参数失败"
                        ), null
                    )
                }
            })
        }
    }

    /**
     * Copies the server-issued key, token, host, retry counts, slice timeout, socket count and
     * poster time into the uploader. It then wires up file reading and callbacks, and calls
     * start() last, after every setting and the listener are in place.
     */
    private fun configureUploader(response: SsResponse<Response2<VideoUploadParamResult>>) {
        uploader.setPathName(config.videoPath)
        uploader.setUserKey(response.body().data!!.userKey)
        uploader.setAuthorization(response.body().data!!.authToken)
        uploader.setVideoUploadDomain(response.body().data!!.host)
        val region = response.body().data!!.region
        val gameSDKInternalService: IMainInternalService =
            ModuleManager.getService(IMainInternalService::class.java)!!
        // Each pair starts with '&': region "r1" and appid 123 give "&region=r1&appid=123".
        val serverParameter =
            "&region=" + region + "&appid=" + gameSDKInternalService.sdkConfig.appId
        uploader.setServerParameter(serverParameter)
        uploader.setFileRetryCount(response.body().data!!.fileRetryCount)
        uploader.setSliceReTryCount(response.body().data!!.sliceRetryCount)
        uploader.setMaxFailTime(response.body().data!!.maxFailTimes)
        uploader.setSliceTimeout(response.body().data!!.sliceTimeout)
        uploader.setSocketNum(response.body().data!!.socketNum)
        uploader.setPoster(response.body().data!!.posterTime)
        uploader.setVideoObjectType("video")
        // Files over 200 whole megabytes switch on big-file mode. Because the size is truncated, a
        // 200.9 MB file counts as 200 and leaves the mode off.
        if (fileSizeMb > 200) {
            uploader.setEnableBigFile(1)
        }
        uploader.setEnableLogCallBack(true)

        // 视频文件上传
        uploader.setMediaDataReader(MediaDataReader(config.videoPath))

        // 监听回调
        uploader.setListener(object : TTVideoUploaderListener {
            override fun onLog(level: Int, code: Int, msg: String?) {
                logService.d("gsdk_videoupload_service", "$code, $msg")
            }

            override fun onUploadVideoStage(index: Int, stage: Long) {
            }

            // Every check gets the constant 1, whatever the index and state are.
            override fun videoUploadCheckNetState(index: Int, state: Int): Int {
                return 1
            }

            override fun getStringFromExtern(index: Int): String? {
                return null
            }

            /**
             * @param type 回调类型
             * @param currentSize 上传进度
             * @param videoInfo 视频信息
             */
            override fun onNotify(type: Int, currentSize: Long, videoInfo: TTVideoInfo?) {
                // Per the branch comments, type 0 is success, 1 progress, 2 failure and 3 cancel,
                // and any other value is ignored. Each handled branch first drains pending upload
                // events through reportEvents.
                when (type) {

                    // 上传成功回调
                    0 -> {
                        reportEvents()
                        logService.e("gsdk_videoupload_service", "视频云上传成功")
                        // The uploader is closed before the review starts. Overall success reaches
                        // the listener only from requestReview's callback, never from this branch.
                        uploader.close()
                        uploadSucceeded = true
                        if (videoInfo != null) {
                            logService.d("gsdk_videoupload_service", "视频云上传成功，开始请求审核")
                            requestReview(videoInfo)
                        } else {
                            logService.d("gsdk_videoupload_service", "视频云上传失败，info 为空")
                            listener.onVideoUploadFailed(
                                GSDKError(
                                    -500005,
                                    "视频云info = null"
                                ),
                                null
                            )
                        }
                    }

                    // 上传中回调
                    1 -> {
                        reportEvents()
                        logService.d("gsdk_videoupload_service", "视频云上传中 $currentSize")
                        // Progress passes currentSize straight through, together with the current
                        // network type from queryNetState.
                        listener.onVideoUploading(currentSize, queryNetState())
                    }

                    // 上传失败回调
                    2 -> {
                        reportEvents()
                        logService.e("gsdk_videoupload_service", "视频云上传失败");
                        uploader.close()
                        // The error carries the uploader's error code, or 0 when videoInfo is
                        // null. Its message is whatever events are still left in the event
                        // manager.
                        listener.onVideoUploadFailed(
                            GSDKError(
                                -500005,
                                "视频云上传出错",
                                videoInfo?.mErrcode?.toInt() ?: 0,
                                UploadEventManager.instance.popAllEvents().toString()
                            ), null
                        )
                    }

                    // 取消上传回调
                    3 -> {
                        reportEvents()
                        logService.e("gsdk_videoupload_service", "视频云上传取消");
                        listener.onCancel()
                        uploader.close()
                    }
                }
            }
        })
        uploader.start()
    }

    /**
     * 查询网络状态
     */
    private fun queryNetState(): NetState {
        // Maps the integer state from the internal service to NetState. -1 and any value outside
        // 0..5 become TYPE_NOT_KNOWN, so 7 gives TYPE_NOT_KNOWN while 3 gives TYPE_3G.
        return when (ModuleManager.getService(IMainInternalService::class.java)!!.getCurrentNetState(
            context
        )) {
            -1 -> NetState.TYPE_NOT_KNOWN
            0 -> NetState.TYPE_NOT_CONNECTED
            1 -> NetState.TYPE_WIFI
            2 -> NetState.TYPE_2G
            3 -> NetState.TYPE_3G
            4 -> NetState.TYPE_4G
            5 -> NetState.TYPE_5G
            else -> NetState.TYPE_NOT_KNOWN
        }
    }

    /**
     * 视频审核
     */
    private fun requestReview(videoInfo: TTVideoInfo) {
        // Sends the role, server, account token and id, the uploaded video id and the config's
        // review settings. Both failure paths hand the listener the video id, which failures
        // before the upload never do.
        val reviewVodApi = getRetrofit().create(VodApi::class.java)
        reviewVodApi.reviewVod(
            true,
            ReviewVodReq(
                config.roleID,
                config.serverID,
                ModuleManager.getService(IGameSdkConfigService::class.java)!!.accessToken,
                ModuleManager.getService(IGameSdkConfigService::class.java)!!.uniqueId,
                videoInfo.mVideoId,
                config.reviewStrategy,
                config.extra,
                config.defaultPostUrl,
                config.title
            )
        ).enqueue(object : Callback<Response2<ReviewResult>> {
            override fun onResponse(
                call: Call<Response2<ReviewResult>>?,
                response: SsResponse<Response2<ReviewResult>>?
            ) {
                // This uses the same failure test as the parameter request. On success, the review
                // status from data goes into the result, next to the constant 0, the video id and
                // the path.
                if (response == null || !response.isSuccessful || response.body().code != 0 || response.body().data == null) {
                    logService.e(
                        "gsdk_videoupload_service",
                        "VideoUploadTask.doVideoReview审核失败 " + response?.body()?.code.toString()
                    )

                    listener.onVideoUploadFailed(
                        GSDKError(
                            -500006,
                            "审核失败",
                            response?.body()?.code ?: -500006,
                            response?.body()?.message
                        ), videoInfo.mVideoId
                    )
                    return
                }
                logService.d("gsdk_videoupload_service", "VideoUploadTask.doVideoReview审核成功")
                listener.onVideoUploadComplete(
                    VideoUploadResult(
                        0,
                        videoInfo.mVideoId,
                        config.videoPath,
                        response.body().data!!.reviewStatus
                    )
                )
            }

            override fun onFailure(
                call: Call<Response2<ReviewResult>>?,
                error: Throwable?
            ) {
                logService.e("gsdk_videoupload_service", "VideoUploadTask.doVideoReview审核失败  网络错误")
                listener.onVideoUploadFailed(
                    GSDKError(
                        -503001,
                        "网络问题，请求审核失败"
                    ), videoInfo.mVideoId
                )
            }
        })
    }

    override fun pause() {
        logService.d("gsdk_videoupload_service", "VideoUploadTask.pause")
        // Stops the uploader and flushes events. Nothing is reset, so the uploader and its
        // settings stay in place for the resume in start().
        uploader.stop()
        reportEvents()
        paused = true
    }

    override fun cancel() {
        logService.d("gsdk_videoupload_service", "VideoUploadTask.cancel")
        // This only asks the uploader to cancel. The listener's onCancel and the close are handled
        // in the type 3 branch of onNotify, not here.
        uploader.cancelUpload()
    }

    private fun reportEvents() {
        // Pops every pending event and records each JSON object as a "video_upload" misc log. An
        // element that fails getJSONObject is skipped after its stack trace is printed, and a null
        // array records nothing.
        val requests = UploadEventManager.instance.popAllEvents()
        if (requests != null) {
            for (i in 0 until requests.length()) {
                try {
                    AppLog.recordMiscLog(context, "video_upload", requests.getJSONObject(i));
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        logService.e(
            "gsdk_videoupload_service",
            requests.toString()
        );

    }


    /**
     * Returns the shared lazily built client; whichever caller comes first triggers its creation.
     */
    private fun getRetrofit(): IRetrofit {
        return retrofitLazy.value
    }

}
