/*
 * Drives one downloader task by taskId behind the SDK's task interface. start, pause, delete and
 * queries go to the downloader singleton, and its callbacks come back through downloaderListener,
 * turned by convert into DownloadStatusInfo for the one subscribed listener. When
 * Downloader.getInstance() is null, the actions do nothing and queryDownloadInfo returns null. The
 * throttle speed is held here so each start passes the latest value.
 */
package g.optional.download

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadTask
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.model.DownloadInfo
import timber.log.Timber
import com.ss.android.socialbase.downloader.depend.IDownloadListener as DownloaderListener

/**
 * One download task over the downloader, under the task id. The downloader keeps the file's place
 * from the first start, so a later config only counts for a fresh start.
 */
class c(
    @Volatile private var config: DownloadConfig,
    private val taskId: Int,
    private val taskTag: String
) : IDownloadTask {

    @Volatile
    private var listener: IDownloadListener? = null

    /**
     * Starts from the first config's value even when it is zero or below; only a(config) skips
     * such values.
     */
    @Volatile
    private var throttleNetSpeed: Long = config.throttleNetSpeed.toLong()

    fun a(config: DownloadConfig) {
        this.config = config
        // A config without a positive throttle keeps the earlier speed, including one set through
        // setThrottleNetSpeed.
        if (config.throttleNetSpeed > 0) {
            throttleNetSpeed = config.throttleNetSpeed.toLong()
        }
    }

    override fun start() {
        val downloader = Downloader.getInstance() ?: return
        // Read once so url, folder and name all come from the same config if a(config) runs
        // meanwhile.
        val current = config
        Timber.tag(TAG).i("start task $taskTag, url ${current.url}")
        // m.b and m.c fill in the app's download folder and a name from the url when the config
        // leaves them empty.
        downloader.download(
            taskId, current.url, m.b(current), m.c(current), current.retryCount, throttleNetSpeed, downloaderListener
        )
    }

    override fun pause() {
        Downloader.getInstance()?.pause(taskId)
    }

    override fun delete(clearFile: Boolean) {
        Downloader.getInstance()?.cancel(taskId, clearFile)
    }

    override fun subscribe(listener: IDownloadListener) {
        this.listener = listener
    }

    override fun unSubscribe() {
        listener = null
    }

    override fun queryDownloadInfo(): DownloadStatusInfo? =
        Downloader.getInstance()?.getDownloadInfo(taskId)?.let { convert(it) }

    override fun setThrottleNetSpeed(throttleNetSpeed: Long) {
        this.throttleNetSpeed = throttleNetSpeed
        // Stored for later starts and also sent to the downloader for this task id now.
        Downloader.getInstance()?.setThrottleNetSpeed(taskId, throttleNetSpeed)
    }

    /**
     * Each callback reads listener afresh, so events after unSubscribe are dropped.
     */
    private val downloaderListener = object : DownloaderListener {
        override fun onStart(info: DownloadInfo) {
            listener?.onStart(convert(info))
        }

        override fun onProgress(info: DownloadInfo) {
            listener?.onProgress(convert(info))
        }

        override fun onPause(info: DownloadInfo) {
            listener?.onPause(convert(info))
        }

        override fun onSuccessed(info: DownloadInfo) {
            listener?.onSuccess(convert(info))
        }

        override fun onFailed(info: DownloadInfo) {
            Timber.tag(TAG).w("task $taskTag failed: ${info.errorCode} ${info.errorMessage}")
            listener?.onFailed(convert(info))
        }

        override fun onCanceled(info: DownloadInfo) {
            // A downloader cancel reaches the SDK listener as a delete.
            listener?.onDelete(convert(info))
        }
    }

    private fun convert(info: DownloadInfo): DownloadStatusInfo {
        val status = when (info.status) {
            DownloadInfo.STATUS_RUNNING -> DownloadStatusInfo.STATUS_DOWNLOADING
            DownloadInfo.STATUS_SUCCESSED -> DownloadStatusInfo.STATUS_SUCCESS
            DownloadInfo.STATUS_FAILED -> DownloadStatusInfo.STATUS_FAILED
            DownloadInfo.STATUS_PAUSED -> DownloadStatusInfo.STATUS_PAUSED
            DownloadInfo.STATUS_CANCELED -> DownloadStatusInfo.STATUS_DELETED
            else -> DownloadStatusInfo.STATUS_WAITING
        }
        // Example: 25 of 200 bytes gives 0.125; an unknown total of 0 gives 0.
        val progress = if (info.totalBytes > 0) info.curBytes.toFloat() / info.totalBytes else 0f
        // An error is attached only for a failed download, with the downloader's code and message.
        val error = if (info.status == DownloadInfo.STATUS_FAILED) GSDKError(info.errorCode, info.errorMessage) else null
        return DownloadStatusInfo(
            status, progress, info.url, info.savePath, info.name, error, info.curBytes, info.totalBytes
        )
    }

    private companion object {
        const val TAG = "DownloadTask"
    }
}
