/*
 * Bridges the screen-record replay download API to a download service obtained from ModuleManager,
 * but only when such a service is registered and ScreenRecordSettings enables the GSDK downloader.
 * isSupportDownload reports that condition, and obtainHandler checks it again before building a
 * DownloadConfig from the VideoFileInfo. obtainHandler then obtains one download task and wraps it
 * in an IVideoDownloadHandler. The handler forwards start, delete, subscribe, unSubscribe and
 * query calls to that task and converts each DownloadStatusInfo into a VideoStatusInfo carrying
 * the alias id and cover url. Both public methods bracket their work with matching onApiEnter and
 * onApiExit calls on the shared moduleApiMonitor.
 */
package com.bytedance.ttgame.module.screenrecord

import android.content.Context

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadService
import com.bytedance.ttgame.module.screenrecord.api.IDownloadCallback
import com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService
import com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler
import com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo
import com.bytedance.ttgame.module.screenrecord.api.VideoStatusInfo
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings

/**
 * Apart from the monitor it keeps no state; every call looks up the download service and the
 * setting afresh, so results follow any later change to either.
 */
class ReplayDownloadService : IReplayDownloadService {

    /**
     * Shared by both methods; each passes the same module, interface and class strings plus its
     * own method name, parameter type names and return type name on entry and on exit.
     */
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    override fun isSupportDownload(): Boolean {
        val signature =
            "isSupportDownload"
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT","com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService","com.bytedance.ttgame.module.screenrecord.ReplayDownloadService",signature,arrayOf(),"boolean");

        val downloadService = ModuleManager.getService(IDownloadService::class.java)
        val useGSDKDownloader = ScreenRecordSettings.isUseGSDKDownloader()
        Util.debugLog("downloadService = $downloadService , isUseGSDKDownloader = $useGSDKDownloader")

        // True only when both hold; obtainHandler applies the same test, so under the same service
        // and setting a false result here means obtainHandler returns null.
        val isSupport = downloadService != null && useGSDKDownloader

        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT","com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService","com.bytedance.ttgame.module.screenrecord.ReplayDownloadService",signature,arrayOf(),"boolean");

        return isSupport
    }

    override fun obtainHandler(
        app: Context,
        url: String,
        coverUrl: String,
        videoFileInfo: VideoFileInfo,
        innerResDownload: Boolean
    ): IVideoDownloadHandler? {
        val signature =
            "obtainHandler"
        moduleApiMonitor.onApiEnter("screenrecord:impl:DEFAULT","com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService","com.bytedance.ttgame.module.screenrecord.ReplayDownloadService",signature,arrayOf("android.content.Context","java.lang.String","java.lang.String","com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo","boolean"),"com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler");

        val downloadService = ModuleManager.getService(IDownloadService::class.java)
        val useGSDKDownloader = ScreenRecordSettings.isUseGSDKDownloader()
        Util.debugLog("downloadService = $downloadService , isUseGSDKDownloader = $useGSDKDownloader")
        // Exit is reported before this early return as well, so every onApiEnter is matched by
        // exactly one onApiExit on either path.
        if (downloadService == null || !useGSDKDownloader) {
            moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT","com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService","com.bytedance.ttgame.module.screenrecord.ReplayDownloadService",signature,arrayOf("android.content.Context","java.lang.String","java.lang.String","com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo","boolean"),"com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler");
            //不走gsdk下载
            return null
        }
        // A retry count of 3 is passed to the download service; the speed cap and task key come
        // from videoFileInfo, so its alias id serves as the task key.
        val downloadConfig = DownloadConfig.Builder(app, url)
            .setFileName(videoFileInfo.fileName)
            .setFilePath(videoFileInfo.parentPath)
            .setRetryCount(3)
            .setThrottleNetSpeed(videoFileInfo.maxSpeed)
            .setTaskKey(videoFileInfo.aliasId)
            .build()
        // One task is created per obtainHandler call and captured by the handler below; start,
        // delete, subscribe, unSubscribe and queryDownloadInfo all act on this same task.
        val downloadTask = downloadService.obtainDownloadTask(downloadConfig)

        val videoDownloadHandler: IVideoDownloadHandler = object :
            IVideoDownloadHandler {

            // Holds the callback last given to subscribe and is cleared by unSubscribe; the
            // listener itself calls the downloadCallback argument captured when subscribe ran.
            var mDownloadCallback: IDownloadCallback? = null
            // Set by start and never reset, so queryDownloadInfo returns null until start has been
            // called at least once.
            var mIsClickStart = false
            // Start time in milliseconds, set only for non-inner downloads; success, failure and
            // delete report the time elapsed since it, e.g. a start at 1000 and a success at 4500
            // report 3500.
            var mBeginDownloadTime = 0L

            override fun start() {
                Util.debugMonitor("download_video", -1, null, "videoFileInfo: $videoFileInfo")
                // Inner resource downloads skip timing and process monitoring here and in each
                // listener callback that reports an outcome.
                if (!innerResDownload) {
                    mBeginDownloadTime = System.currentTimeMillis()
                    Util.debugProcessMonitor("download", 0, 0, 0, 0, 0, videoFileInfo.aliasId, 0L, null, 1)
                }
                Util.debugLog("IVideoDownloadHandler call start")
                mIsClickStart = true
                downloadTask.start()
            }

            override fun delete() {
                Util.debugLog("IVideoDownloadHandler call delete")
                downloadTask.delete(true)
            }

            override fun subscribe(downloadCallback: IDownloadCallback) {
                Util.debugLog("IVideoDownloadHandler call subscribe")
                mDownloadCallback = downloadCallback

                // Each call registers a new listener on the task; every forwarded status passes
                // through convertInfo, so callers see the alias id and cover url rather than the
                // raw task info.
                downloadTask.subscribe(object : IDownloadListener {
                    override fun onSuccess(statusInfo: DownloadStatusInfo) {
                        Util.debugMonitor("download_video", 0, "videoFileInfo: $videoFileInfo")
                        if (!innerResDownload) {
                            Util.debugProcessMonitor("download", 2, 0, 0, 0, 0, videoFileInfo.aliasId, System.currentTimeMillis() - mBeginDownloadTime, statusInfo.totalSize, 1, null, videoFileInfo.maxSpeed.toLong())
                        }
                        Util.debugLog("IVideoDownloadHandler subscribe onSuccess, statusInfo=${statusInfo}")
                        downloadCallback.onSuccess(
                            convertInfo(
                                videoFileInfo.aliasId,
                                coverUrl,
                                statusInfo
                            )
                        )
                    }

                    override fun onFailed(statusInfo: DownloadStatusInfo) {
                        Util.debugMonitor("download_video", 1, "videoFileInfo: $videoFileInfo")
                        if (!innerResDownload) {
                            // The reported error code comes from gsdkError, or -1 when the failed
                            // status carries none.
                            Util.debugProcessMonitor("download", 2, 0, statusInfo.gsdkError?.code ?:-1, 0, 0, videoFileInfo.aliasId, System.currentTimeMillis() - mBeginDownloadTime, null, 1, null, videoFileInfo.maxSpeed.toLong())
                        }
                        Util.debugLog("IVideoDownloadHandler subscribe onFailed, statusInfo=${statusInfo}")
                        downloadCallback.onFailed(
                            convertInfo(
                                videoFileInfo.aliasId,
                                coverUrl,
                                statusInfo
                            )
                        )
                    }

                    // Start and pause events are not forwarded to the callback.
                    override fun onStart(statusInfo: DownloadStatusInfo) {

                    }

                    override fun onPause(statusInfo: DownloadStatusInfo) {

                    }

                    // Progress is forwarded without logging or monitoring, unlike success, failure
                    // and delete.
                    override fun onProgress(statusInfo: DownloadStatusInfo) {
                        downloadCallback.onProgress(
                            convertInfo(
                                videoFileInfo.aliasId,
                                coverUrl,
                                statusInfo
                            )
                        )
                    }

                    override fun onDelete(statusInfo: DownloadStatusInfo) {
                        Util.debugMonitor("download_video", 1, "user delete downloadTask, videoFileInfo: $videoFileInfo")
                        if (!innerResDownload) {
                            Util.debugProcessMonitor("download", 4, 0, 0, 0, 0, videoFileInfo.aliasId, System.currentTimeMillis() - mBeginDownloadTime, null, 1, null, videoFileInfo.maxSpeed.toLong())
                        }
                        Util.debugLog("IVideoDownloadHandler subscribe onDelete, statusInfo=${statusInfo}")
                        downloadCallback.onDeleted(
                            convertInfo(
                                videoFileInfo.aliasId,
                                coverUrl,
                                statusInfo
                            )
                        )
                    }
                })
            }

            override fun unSubscribe() {
                Util.debugLog("IVideoDownloadHandler unSubscribe")
                // Detaches the task's listener before dropping the stored callback.
                downloadTask.unSubscribe()
                mDownloadCallback = null
            }

            override fun queryDownloadInfo(): VideoStatusInfo? {
                if (!mIsClickStart) return null //之前并没有调用start,认为没有下载任务
                // Also null when the task itself returns no info, even after start.
                val statusInfo: VideoStatusInfo? =
                    downloadTask.queryDownloadInfo()?.let {
                        convertInfo(
                            videoFileInfo.aliasId,
                            coverUrl,
                            it
                        )
                    }
                Util.debugLog("IVideoDownloadHandler queryDownloadInfo: $statusInfo")
                return statusInfo
            }

            // Maps a task status to a video status code: 0 through 3 pass through unchanged, 5
            // becomes 4, and anything else, including 4, becomes 0; for example status 5 yields
            // code 4, while status 4 yields 0.
            private fun convertInfo(
                aliasId: String,
                coverUrl: String,
                statusInfo: DownloadStatusInfo
            ): VideoStatusInfo {
                //下载任务状态转换为视频状态码
                val code = when (statusInfo.status) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    3 -> 3
                    5 -> 4
                    else -> 0
                }
                // The local path joins directory and name with a slash, so filePath /a and
                // fileName v.mp4 give /a/v.mp4; a missing gsdkError is replaced by
                // WrapperGSDKError.toSuccess().
                return VideoStatusInfo(
                    aliasId,
                    code,
                    statusInfo.progress,
                    coverUrl,
                    statusInfo.currentUrl,
                    statusInfo.filePath + "/" + statusInfo.fileName,
                    statusInfo.gsdkError ?:WrapperGSDKError.toSuccess(),
                    statusInfo.downloadedSize,
                    statusInfo.totalSize
                )
            }
        }
        // Exit is reported only after the handler object is built; the handler is returned without
        // start having been called on the task.
        moduleApiMonitor.onApiExit("screenrecord:impl:DEFAULT","com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService","com.bytedance.ttgame.module.screenrecord.ReplayDownloadService",signature,arrayOf("android.content.Context","java.lang.String","java.lang.String","com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo","boolean"),"com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler");

        return videoDownloadHandler
    }
}
