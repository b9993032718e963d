/*
 * Runs a list of download configs as one job and reports it through one multi listener. start
 * subscribes a FileListener per file and starts it; every file event lands in states by list
 * index, and info() sums those states into a DownloadMultiInfo. onFileEnded settles the end under
 * the object's lock, so it is told once per run even when files finish on different threads.
 * pause, delete and the network hook a(Boolean) reach the same tasks by asking the service again
 * each time.
 */
package g.optional.download

import com.bytedance.hades.downloader.api.data.DownloadMultiInfo
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.download.api.DownloadMultiConfig
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadMultiTask
import com.bytedance.ttgame.module.download.api.IDownloadService
import com.bytedance.ttgame.module.download.api.IDownloadTask
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

/**
 * A multi task: one download task of the service for each config, each with this task's listener
 * on it. It succeeds once every file is there and fails once every file has ended with one
 * failed.
 */
class b(@Volatile private var config: DownloadMultiConfig) : IDownloadMultiTask {

    @Volatile
    private var listener: IDownloadMultiListener? = null

    /** The last state of each file, by its place in the config list. */
    private val states = ConcurrentHashMap<Int, DownloadStatusInfo>()

    /**
     * Set by start, cleared by pause and delete; a(Boolean) restarts failed files only while it is
     * set.
     */
    @Volatile
    private var running = false

    /**
     * Touched only under the object's lock; start and each restart clear it so the next end is
     * told.
     */
    private var ended = false

    fun a(config: DownloadMultiConfig) {
        this.config = config
    }

    fun a(): DownloadMultiConfig = config

    /** The network is back: the files that failed start again, unless the task was stopped. */
    fun a(isWifi: Boolean) {
        if (!running) {
            return
        }
        Timber.tag(TAG).i("network back (wifi $isWifi), restarting failed files")
        tasks().forEachIndexed { index, task ->
            if (states[index]?.status == DownloadStatusInfo.STATUS_FAILED) {
                synchronized(this) { ended = false }
                task.start()
            }
        }
    }

    override fun start() {
        running = true
        synchronized(this) { ended = false }
        // Told before any file starts, so the info carries states kept from an earlier run, or
        // zeros on the first.
        listener?.OnMultiStart(info())
        tasks().forEachIndexed { index, task ->
            task.subscribe(FileListener(index))
            task.start()
        }
    }

    override fun pause() {
        running = false
        tasks().forEach { it.pause() }
        listener?.OnMultiPause(info())
    }

    override fun delete(clearFile: Boolean) {
        running = false
        tasks().forEach { it.delete(clearFile) }
        // Cleared after the deletes, so the cancel info counts no finished or failed files.
        states.clear()
        listener?.OnMultiCancel(info())
    }

    override fun subscribe(listener: IDownloadMultiListener) {
        this.listener = listener
    }

    override fun unSubscribe() {
        listener = null
    }

    private fun tasks(): List<IDownloadTask> {
        // With no download service the list is empty and every action does nothing.
        val service = ModuleManager.getService(IDownloadService::class.java) ?: return emptyList()
        return config.configList.map { service.obtainDownloadTask(it) }
    }

    private fun info(): DownloadMultiInfo {
        val files = config.configList.indices.mapNotNull { states[it] }
        val downloaded = files.sumOf { it.downloadedSize }
        // Files of unknown size add their bytes but nothing to the total. Example: 30 of 100 bytes
        // plus 20 of unknown size gives 50 / 100 = 0.5.
        val total = files.sumOf { if (it.totalSize > 0) it.totalSize else 0L }
        return DownloadMultiInfo(
            if (total > 0) downloaded.toFloat() / total else 0f,
            downloaded,
            total,
            config.configList.size,
            files.count { it.status == DownloadStatusInfo.STATUS_SUCCESS },
            files.count { it.status == DownloadStatusInfo.STATUS_FAILED }
        )
    }

    /** Tells the end once, when no file is still on its way. */
    private fun onFileEnded() {
        val info = synchronized(this) {
            val info = info()
            // Example: three files with two succeeded and one still running give 2 + 0 < 3, so
            // nothing is told yet.
            if (ended || info.successCount + info.failedCount < info.fileCount) {
                return
            }
            ended = true
            info
        }
        // Listeners run after the lock is released; one failed file makes the whole job fail.
        if (info.failedCount == 0) {
            listener?.OnMultiSuccess(info)
        } else {
            listener?.OnMultiFail(info)
        }
    }

    private inner class FileListener(private val index: Int) : IDownloadListener {
        override fun onStart(statusInfo: DownloadStatusInfo) {
            states[index] = statusInfo
        }

        override fun onPause(statusInfo: DownloadStatusInfo) {
            states[index] = statusInfo
        }

        override fun onProgress(statusInfo: DownloadStatusInfo) {
            states[index] = statusInfo
            // Only progress is passed on to the multi listener; start and pause just update the
            // stored state.
            listener?.OnMultiProgress(info())
        }

        override fun onSuccess(statusInfo: DownloadStatusInfo) {
            states[index] = statusInfo
            onFileEnded()
        }

        override fun onFailed(statusInfo: DownloadStatusInfo) {
            states[index] = statusInfo
            onFileEnded()
        }

        override fun onDelete(statusInfo: DownloadStatusInfo) {
            // Dropping the entry takes the file's bytes and outcome out of later sums.
            states.remove(index)
        }
    }

    private companion object {
        const val TAG = "DownloadMultiTask"
    }
}
