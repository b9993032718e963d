/*
 * Hands out one shared download handler per video, keyed by aliasId, or by url for internal
 * resource downloads. The real transfer is done either by RecordProcessService.downloadService or
 * by a built-in RxJava downloader over DownloadManager. obtainDownloadHandler caches each
 * WrapperDownloadHandler in a static map, so repeat callers get the same object. The wrapper
 * resolves an empty url through VideoNet and builds the real task lazily on its first start. It
 * also wraps the caller's callback to record the latest status and report results to
 * ProcessTracker. Callers may subscribe before or after start; a stored callback is handed to the
 * task when the task is created.
 */
package com.bytedance.ttgame.module.screenrecord.download

import android.content.Context
import android.util.Base64
import androidx.annotation.Keep
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.InnerVideoFileInfo
import com.bytedance.ttgame.module.screenrecord.ProcessTracker
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.IDownloadCallback
import com.bytedance.ttgame.module.screenrecord.api.IVideoDownloadHandler
import com.bytedance.ttgame.module.screenrecord.api.VideoFileInfo
import com.bytedance.ttgame.module.screenrecord.api.VideoStatusInfo
import com.bytedance.ttgame.module.screenrecord.net.ProcessedVideos
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import com.bytedance.ttgame.module.screenrecord.process.RecordProcessService
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * All state lives in the companion, so the handler cache, worker pool and stop flags are shared by
 * every handler in the process.
 */
internal class DownloadWrapper {

    @Keep
    companion object {
        /**
         * Written only in obtainDownloadHandler and never removed from in this class, so a key
         * keeps returning the same handler for the life of the process.
         */
        private val mDownloadHandlerMap =
            ConcurrentHashMap<String, IVideoDownloadHandler>()

        /**
         * Built-in downloads subscribe DownloadManager.downloadVideo on this fixed pool of five
         * threads, so those streams share five workers.
         */
        val mDownloadWorker: ExecutorService = Executors.newFixedThreadPool(5)
        /**
         * One stop flag per key. The built-in task's start puts a fresh AtomicBoolean(false) here
         * and passes that same instance to DownloadManager.downloadVideo. Its delete removes the
         * flag and sets it true.
         */
        val mDownloadDeleteSwitchMap = ConcurrentHashMap<String, AtomicBoolean>()

        /**
         * Returns the cached handler for the key if there is one. Otherwise it builds a
         * WrapperDownloadHandler whose task uses the download service when that service supports
         * it, or the built-in downloader when it does not, and caches it under the key.
         */
        fun obtainDownloadHandler(
            context: Context,
            videoFileInfo: InnerVideoFileInfo,
            innerResDownload: Boolean = false
        ): IVideoDownloadHandler {
            Util.debugLog("call DownloadWrapper obtainDownloadHandler videoFileInfo = $videoFileInfo")

            //  这里要按照任务id share相同的任务
            val aliasId = if (innerResDownload) videoFileInfo.url else videoFileInfo.aliasId
            // Keyed on the alias chosen above: two internal resource requests with the same url
            // but different aliasIds share one handler. On a hit, the videoFileInfo passed in now
            // is ignored and the cached handler keeps its own.
            mDownloadHandlerMap[aliasId]?.let {
                Util.debugLog("任务已经存在，直接返回! videoFileInfo = $videoFileInfo")
                return it
            }

            var result: IVideoDownloadHandler? = null

            // This branch runs only when downloadService is non-null and isSupportDownload()
            // returns true; in every other case result stays null and the built-in downloader
            // below is used.
            RecordProcessService.downloadService?.let {
                if (it.isSupportDownload()) {
                    Util.debugLog("使用GSDK下载库")

                    // The wrapper supplies tracking, url resolution and callback bookkeeping. The
                    // task built here only proxies to the service's handler.
                    val videoDownloadHandler = object : WrapperDownloadHandler(videoFileInfo, innerResDownload) {
                        override fun obtainDownloadTask(videoFileInfo: InnerVideoFileInfo): IVideoDownloadHandler {
                            // No service handler exists until start, so calls made before start
                            // are either buffered (subscribe) or do nothing (delete,
                            // queryDownloadInfo).
                            return object : IVideoDownloadHandler {
                                var mVideoDownloadHandler: IVideoDownloadHandler? = null
                                var mDownloadCallback: IDownloadCallback? = null

                                override fun start() {
                                    // Each start asks the service for a handler again and replaces
                                    // the stored reference. It uses videoFileInfo's current url
                                    // and coverUrl, which the wrapper may have just filled in from
                                    // VideoNet.
                                    mVideoDownloadHandler = RecordProcessService.downloadService?.obtainHandler(
                                        context,
                                        videoFileInfo.url,
                                        videoFileInfo.coverUrl,
                                        VideoFileInfo(
                                            videoFileInfo.aliasId,
                                            videoFileInfo.maxSpeed,
                                            videoFileInfo.parentPath,
                                            videoFileInfo.fileName
                                        ),
                                        innerResDownload
                                    )

                                    //  处理可能延迟调用的subscribe事件
                                    mDownloadCallback?.let {
                                        // The buffered callback is subscribed before start() is
                                        // called on the service handler. It is then cleared so a
                                        // later start does not hand it over a second time.
                                        mVideoDownloadHandler?.subscribe(it)
                                        mDownloadCallback = null
                                    }

                                    // Start is delegated only after the callback is attached. If
                                    // the service returned null, nothing starts and the buffered
                                    // callback has already been dropped.
                                    mVideoDownloadHandler?.start()
                                }

                                /**
                                 * Before start this does nothing, because no service handler
                                 * exists yet.
                                 */
                                override fun delete() {
                                    mVideoDownloadHandler?.delete()
                                }

                                /**
                                 * A callback that arrives after start goes straight to the service
                                 * handler and is not kept here. Only a callback that arrives
                                 * before start is held for the next start.
                                 */
                                override fun subscribe(downloadCallback: IDownloadCallback) {
                                    //  在start之前，可能会调用subscribe方法，先保存listener
                                    mVideoDownloadHandler?.subscribe(downloadCallback)

                                    //  这里要注意，不要用DoubleCheck模式
                                    if (mVideoDownloadHandler == null) {
                                        // Stored only while no service handler exists; start picks
                                        // it up from here.
                                        mDownloadCallback = downloadCallback
                                    }
                                }

                                /**
                                 * Clears both the live subscription and any callback still waiting
                                 * for start.
                                 */
                                override fun unSubscribe() {
                                    mVideoDownloadHandler?.unSubscribe()
                                    mDownloadCallback = null
                                }

                                /**
                                 * Returns null until start has obtained a service handler.
                                 */
                                override fun queryDownloadInfo(): VideoStatusInfo? {
                                    return mVideoDownloadHandler?.queryDownloadInfo()
                                }
                            }
                        }
                    }
                    mDownloadHandlerMap[aliasId] = videoDownloadHandler
                    result = videoDownloadHandler
                }
            }
            // Built-in path, taken when there is no download service or it does not support
            // download.
            if (result == null) {
                Util.debugLog("使用自定义下载器")
                val videoDownloadHandler = object : WrapperDownloadHandler(videoFileInfo, innerResDownload) {
                    override fun obtainDownloadTask(videoFileInfo: InnerVideoFileInfo): IVideoDownloadHandler {
                        return object : IVideoDownloadHandler {
                            /**
                             * Start time for the process monitor durations; set only for
                             * non-internal downloads, when a new stream begins.
                             */
                            var mBeginDownloadTime = 0L
                            /**
                             * Subscription to the current DownloadManager stream, disposed on
                             * success, delete and error.
                             */
                            var mDisposable: Disposable? = null
                            var mDownloadCallback: IDownloadCallback? = null
                            var mCurrentStatusInfo: VideoStatusInfo? = null
                            /**
                             * onError restarts while mRetryCount <= videoFileInfo.retryCount. With
                             * retryCount 2: the first error raises the count 1→2 and restarts, the
                             * second raises it 2→3 and restarts, and the third fails because 3 >
                             * 2, after which the count returns to 1. A retryCount of 0 means no
                             * retries.
                             */
                            var mRetryCount = 1

                            /**
                             * Either reports an existing file as already downloaded, or opens one
                             * DownloadManager stream. A start while a stream is at status 0 or 1
                             * does nothing.
                             */
                            override fun start() {
                                Util.debugLog("IVideoDownloadHandler(${this.hashCode()}) call start, mCurrentStatusInfo = $mCurrentStatusInfo")
                                val videoPath = "${videoFileInfo.parentPath}/${videoFileInfo.fileName}"
                                val file = File(videoPath)
                                // File.length() returns 0 for a missing path, so the size check
                                // below also covers that case.
                                val fileSize = file.length()
                                // A non-empty file already at the target path is taken as finished
                                // without any network call: status 2, progress 1, and downloaded
                                // and total size both equal to the file length.
                                if (file.exists() && file.isFile && fileSize > 0) {
                                    //  状态2：下载成功
                                    mCurrentStatusInfo = VideoStatusInfo(
                                        videoFileInfo.aliasId,
                                        2,
                                        1F,
                                        videoFileInfo.coverUrl,
                                        videoFileInfo.url,
                                        "${videoFileInfo.parentPath}/${videoFileInfo.fileName}",
                                        WrapperGSDKError.toSuccess(),
                                        fileSize,
                                        fileSize
                                    )

                                    // Fires only if a callback is already subscribed. No observer
                                    // or stop flag is created on this path, which delete relies on
                                    // when it reports the delete directly.
                                    mDownloadCallback?.onSuccess(mCurrentStatusInfo!!)
                                } else {
                                    //  状态1：下载中，状态0：已开始
                                    when (this.mCurrentStatusInfo?.status) {
                                        // A stream is already running at status 1 or 0, so a
                                        // repeated start does not open a second one. Statuses 2, 3
                                        // and null fall through to a new stream.
                                        1 -> {
                                        }
                                        0 -> {
                                        }
                                        else -> {
                                            // A fresh status 0 is stored before subscribing, so a
                                            // second start arriving before the first update hits
                                            // the no-op branch above.
                                            mCurrentStatusInfo = VideoStatusInfo(
                                                videoFileInfo.aliasId,
                                                0,
                                                0F,
                                                "",
                                                videoFileInfo.url,
                                                "${videoFileInfo.parentPath}/${videoFileInfo.fileName}"
                                            )

                                            //  当前下载内部资源不需要上报
                                            if (!innerResDownload) {
                                                mBeginDownloadTime = System.currentTimeMillis()
                                                Util.debugProcessMonitor(
                                                    tag = "download",
                                                    status = 0,
                                                    videoId = videoFileInfo.aliasId
                                                )
                                            }

                                            // Each new stream gets its own flag, replacing any
                                            // earlier flag stored under the same key.
                                            val downloadDeleteSwitch = AtomicBoolean(false)
                                            mDownloadDeleteSwitchMap[aliasId] = downloadDeleteSwitch

                                            // Kept in a field so delete can push a status 4
                                            // through the same handling as a stream event.
                                            mDownloadObserver = object : Observer<VideoStatusInfo> {
                                                override fun onSubscribe(d: Disposable) {
                                                    // Saved so the handlers below can stop this stream.
                                                    mDisposable = d
                                                }

                                                override fun onNext(statusInfo: VideoStatusInfo) {
                                                    // Every update carries videoFileInfo's coverUrl, and
                                                    // is stored, before the status is examined.
                                                    statusInfo.coverUrl = videoFileInfo.coverUrl
                                                    mCurrentStatusInfo = statusInfo
                                                    //  1：下载中，2：下载成功，4：已删除
                                                    when (statusInfo.status) {
                                                        1 -> {
                                                            mDownloadCallback?.onProgress(statusInfo)
                                                        }
                                                        // The monitor duration here is measured from
                                                        // mBeginDownloadTime, e.g. a stream begun at 10 000
                                                        // ms and finished at 13 500 ms reports 3 500 ms
                                                        // together with totalSize.
                                                        2 -> {
                                                            if (!innerResDownload) {
                                                                val beginDownloadCost =
                                                                    System.currentTimeMillis() - mBeginDownloadTime
                                                                Util.debugProcessMonitor(
                                                                    tag = "download",
                                                                    status = 2,
                                                                    videoId = videoFileInfo.aliasId,
                                                                    durationMS = beginDownloadCost,
                                                                    fileSize = statusInfo.totalSize
                                                                )
                                                            }

                                                            mDownloadCallback?.onSuccess(statusInfo)

                                                            // The stream is disposed right after success, so
                                                            // nothing relies on onComplete.
                                                            mDisposable?.let {
                                                                if (!it.isDisposed) {
                                                                    it.dispose()
                                                                }
                                                            }
                                                            Util.debugLog("IVideoDownloadHandler(${result?.hashCode() ?: 0}) Observer onNext(DOWNLOAD_SUCCESS), VideoStatusInfo: $videoFileInfo")
                                                        }
                                                        // Reached both from the stream and from delete
                                                        // pushing status 4 by hand. Either way the listener
                                                        // hears onDeleted and the stream is disposed.
                                                        4 -> {
                                                            if (!innerResDownload) {
                                                                val beginDownloadCost =
                                                                    System.currentTimeMillis() - mBeginDownloadTime
                                                                Util.debugProcessMonitor(
                                                                    tag = "download",
                                                                    status = 4,
                                                                    videoId = videoFileInfo.aliasId,
                                                                    durationMS = beginDownloadCost
                                                                )
                                                            }

                                                            mDownloadCallback?.onDeleted(statusInfo)

                                                            mDisposable?.let {
                                                                if (!it.isDisposed) {
                                                                    it.dispose()
                                                                }
                                                            }
                                                            // Clearing the status makes the next start open a
                                                            // new stream instead of hitting the status 0/1
                                                            // no-op.
                                                            mCurrentStatusInfo = null
                                                            Util.debugLog("IVideoDownloadHandler(${result?.hashCode() ?: 0}) Observer onNext(DOWNLOAD_DELETE), VideoStatusInfo: $videoFileInfo")
                                                        }
                                                    }
                                                }

                                                // Disposes the failed stream, then either restarts
                                                // or reports failure once the retries are used up.
                                                override fun onError(e: Throwable) {
                                                    mDisposable?.let {
                                                        if (!it.isDisposed) {
                                                            it.dispose()
                                                        }
                                                    }

                                                    //  增加重试次数
                                                    if (mRetryCount <= videoFileInfo.retryCount) {
                                                        ++mRetryCount
                                                        // The target file is passed to Util.saveDeleteFile
                                                        // before each retry.
                                                        Util.saveDeleteFile(File(videoFileInfo.parentPath + "/" + videoFileInfo.fileName))
                                                        // Must be null before calling start, or start would
                                                        // see status 0 or 1 and return without opening the
                                                        // new stream.
                                                        mCurrentStatusInfo = null
                                                        start()
                                                        // Returns so that a retry neither resets the counter
                                                        // nor reports failure.
                                                        return
                                                    }
                                                    mRetryCount = 1

                                                    // A DownloadVideoException is used as it is; any
                                                    // other Throwable is turned into one by
                                                    // DownloadErrorUtils so that code and msg are
                                                    // available for logging and conversion.
                                                    val exp = if (e is DownloadVideoException) {
                                                        e
                                                    } else {
                                                        DownloadErrorUtils.parseException(e)
                                                    }
                                                    val gsdkError = DownloadErrorUtils.convertGSDKErrorCode(exp)
                                                    Util.debugMonitor(
                                                        "download_video",
                                                        1,
                                                        "errorCode = ${exp.code} , errorMsg = ${exp.msg} , videoFileInfo: $videoFileInfo"
                                                    )

                                                    if (!innerResDownload) {
                                                        val beginDownloadCost =
                                                            System.currentTimeMillis() - mBeginDownloadTime
                                                        Util.debugProcessMonitor(
                                                            tag = "download",
                                                            status = 2,
                                                            videoId = videoFileInfo.aliasId,
                                                            errorCode = gsdkError.code,
                                                            durationMS = beginDownloadCost
                                                        )
                                                    }

                                                    //  状态3：下载失败
                                                    mCurrentStatusInfo = VideoStatusInfo(
                                                        videoFileInfo.aliasId,
                                                        3,
                                                        0F,
                                                        "",
                                                        videoFileInfo.url,
                                                        "${videoFileInfo.parentPath}/${videoFileInfo.fileName}",
                                                        gsdkError
                                                    )

                                                    Util.debugLog("IVideoDownloadHandler(${result?.hashCode() ?: 0}) Observer onError, VideoStatusInfo: ${mCurrentStatusInfo}")
                                                    // The listener hears onFailed only after the retries
                                                    // are exhausted, never for an error that was
                                                    // retried.
                                                    mDownloadCallback?.onFailed(mCurrentStatusInfo!!)
                                                }

                                                override fun onComplete() {

                                                }
                                            }

                                            // The download work is subscribed on mDownloadWorker
                                            // and results are observed on the Android main thread,
                                            // so every observer method above, and the callbacks it
                                            // calls, runs on the main thread.
                                            DownloadManager.downloadVideo(
                                                videoFileInfo,
                                                downloadDeleteSwitch
                                            )
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.from(mDownloadWorker))
                                                .subscribe(mDownloadObserver!!)
                                        }
                                    }
                                }
                            }

                            /**
                             * How a delete is handled depends on the stored status: a finished or
                             * failed download is deleted here, while one in progress is stopped
                             * through its flag.
                             */
                            override fun delete() {
                                Util.debugLog("IVideoDownloadHandler(${this.hashCode()}) call delete, mCurrentStatusInfo = $mCurrentStatusInfo")
                                // A finished or failed download has no live stream, and its
                                // observer was disposed. So the file is removed here and a status 4
                                // is pushed into the observer by hand. This sends the delete
                                // through the same monitor, callback and reset path as any other
                                // delete.
                                if (mCurrentStatusInfo?.status == 2 || mCurrentStatusInfo?.status == 3) {
                                    try {
                                        val videoPath = "${videoFileInfo.parentPath}/${videoFileInfo.fileName}"
                                        val file = File(videoPath)
                                        if (file.exists()) {
                                            file.delete()
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        Util.errorLog("IVideoDownloadHandler delete error, e = ${e.message}")
                                    }

                                    //  当视频已经下载完毕情况直接上报删除状态
                                    val deleted = VideoStatusInfo(
                                        videoFileInfo.aliasId,
                                        4,
                                        mCurrentStatusInfo?.progress ?: 0F,
                                        "",
                                        videoFileInfo.url,
                                        "${videoFileInfo.parentPath}/${videoFileInfo.fileName}",
                                        GSDKError(0, ""),
                                        mCurrentStatusInfo?.downloadedSize ?: 0L,
                                        mCurrentStatusInfo?.totalSize ?: 0L
                                    )
                                    // A file found in place at start() had no stream and so no
                                    // observer; its delete is told to the listener here.
                                    mDownloadObserver?.onNext(deleted) ?: run {
                                        // onNext returns Unit, so this block runs only when
                                        // mDownloadObserver is null. It then notifies the listener
                                        // and resets the status itself.
                                        mDownloadCallback?.onDeleted(deleted)
                                        mCurrentStatusInfo = null
                                    }
                                    // Returns so the in-progress branch below does not run for a
                                    // finished or failed download.
                                    return
                                }

                                //  当前下载的中间状态，首先删除DeleteSwitch，然后直接删除
                                val downloadDeleteSwitch = mDownloadDeleteSwitchMap.remove(aliasId)
                                // The flag is taken out of the map before it is set, and it is the
                                // same instance DownloadManager.downloadVideo received. If no flag
                                // is stored, for example before any stream has started, nothing
                                // happens.
                                downloadDeleteSwitch?.let {
                                    // When no status is held, a status 4 with zero progress and
                                    // sizes is pushed through the observer before the flag is set.
                                    if (mCurrentStatusInfo == null) {
                                        mDownloadObserver?.onNext(
                                            VideoStatusInfo(
                                                videoFileInfo.aliasId,
                                                4,
                                                mCurrentStatusInfo?.progress ?: 0F,
                                                "",
                                                videoFileInfo.url,
                                                "${videoFileInfo.parentPath}/${videoFileInfo.fileName}",
                                                GSDKError(0, ""),
                                                mCurrentStatusInfo?.downloadedSize ?: 0L,
                                                mCurrentStatusInfo?.totalSize ?: 0L
                                            )
                                        )
                                    }
                                    it.set(true)
                                }
                            }

                            /**
                             * Only one listener is held; a new subscribe replaces it. It may be
                             * called before or after start, and in both cases later events reach
                             * it.
                             */
                            override fun subscribe(downloadListener: IDownloadCallback) {
                                Util.debugLog("IVideoDownloadHandler(${this.hashCode()}) call subscribe, mCurrentStatusInfo = $mCurrentStatusInfo")
                                this.mDownloadCallback = downloadListener
                            }

                            override fun unSubscribe() {
                                Util.debugLog("IVideoDownloadHandler(${this.hashCode()}) call unSubscribe, mCurrentStatusInfo = $mCurrentStatusInfo")
                                // Later events update the stored status but reach no listener
                                // until subscribe is called again.
                                this.mDownloadCallback = null
                            }

                            /**
                             * Null before the first start and after a delete has reset it.
                             */
                            override fun queryDownloadInfo(): VideoStatusInfo? {
                                Util.debugLog("IVideoDownloadHandler(${this.hashCode()}) call queryDownloadInfo, mCurrentStatusInfo = $mCurrentStatusInfo")
                                return mCurrentStatusInfo
                            }

                            /**
                             * Null until the first stream starts; a start that finds the file
                             * already on disk leaves it unset.
                             */
                            var mDownloadObserver: Observer<VideoStatusInfo>? = null
                        }
                    }
                }
                // Cached under the same key as the service path, so later calls with this key
                // return this handler.
                mDownloadHandlerMap[aliasId] = videoDownloadHandler
                result = videoDownloadHandler
            }
            // result is non-null here because the block above assigns it whenever the service path
            // did not.
            return result!!
        }

        /**
         * Common front for both task kinds. It creates the task returned by obtainDownloadTask on
         * the first start and forwards later calls to it. It also keeps the last known status and
         * reports start and result events to ProcessTracker unless innerResDownload is set.
         */
        abstract class WrapperDownloadHandler(
            val videoFileInfo: InnerVideoFileInfo,
            val innerResDownload: Boolean,
        ) :
            IVideoDownloadHandler {

            //  某一次任务回调
            private var mDownloadCallback: IDownloadCallback? = null

            /**
             * Created once, on the first start or when the url query returns, and reused by every
             * later start.
             */
            private var handler: IVideoDownloadHandler? = null

            /**
             * Status 0 carrying WrapperGSDKError(-129999). queryDownloadInfo and delete report
             * this until the wrapped callback receives a real status.
             */
            private var mCurrentStatusInfo: VideoStatusInfo =
                coverVideoStatusInfo(WrapperGSDKError(-129999), 0)

            override fun start() {
                // 这里要上报下载开始
                //  当前下载内部资源不需要上报
                if (!innerResDownload) {
                    // Reset on every start, also one that only forwards to an existing task, so
                    // result durations are measured from the most recent start.
                    mStartDownloadTime = System.currentTimeMillis()
                    ProcessTracker.teaHLVideoDownloadStart(videoFileInfo.aliasId)
                }

                if (handler == null) {
                    // Until the VideoNet query returns, handler stays null, so another start in
                    // that window issues another query.
                    if (videoFileInfo.url.isEmpty()) {
                        //  链接为空时，先查询处理后的视频地址再下载
                        VideoNet.queryProcessedVideoOnce(videoFileInfo.aliasId, null)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Observer<List<ProcessedVideos>> {
                                var mD: Disposable? = null
                                override fun onNext(t: List<ProcessedVideos>) {
                                    // Only the first entry of the list is used. Its url is
                                    // Base64-decoded as UTF-8 and written back into the shared
                                    // videoFileInfo together with coverUrl, so the task built next
                                    // downloads from it.
                                    videoFileInfo.url = Base64.decode(t[0].url, Base64.DEFAULT).toString(Charsets.UTF_8)
                                    videoFileInfo.coverUrl = t[0].coverUrl
                                    handler = obtainDownloadTask(videoFileInfo)
                                    // The callback stored by an earlier subscribe is attached
                                    // before the task starts.
                                    mDownloadCallback?.let { downloadCallback ->
                                        handler!!.subscribe(downloadCallback)
                                    }
                                    handler!!.start()
                                    // Disposed after the first result.
                                    mD?.dispose()
                                }

                                // Passed through the wrapped callback, so a failed query is stored
                                // as status 3 and, unless innerResDownload is set, reported to
                                // ProcessTracker like a failed download.
                                override fun onError(e: Throwable) {
                                    //  状态3：下载失败
                                    mDownloadCallback?.onFailed(
                                        coverVideoStatusInfo(PostRecordProcessor.getPostProcessGSDKError(e),
                                            3
                                        )
                                    )
                                }

                                override fun onSubscribe(d: Disposable) {
                                    mD = d
                                }

                                override fun onComplete() {

                                }

                            })
                    } else {
                        // With a url already known, the task is created, given the stored callback
                        // and started at once.
                        handler = obtainDownloadTask(videoFileInfo)
                        mDownloadCallback?.let {
                            handler!!.subscribe(it)
                        }
                        handler!!.start()
                    }
                } else {
                    // Later starts go straight to the existing task. For the built-in task that
                    // does nothing while a stream is at status 0 or 1.
                    handler!!.start()
                }
            }

            /**
             * Called only when handler is null; each subclass returns its own proxy around the
             * real downloader.
             */
            abstract fun obtainDownloadTask(videoFileInfo: InnerVideoFileInfo): IVideoDownloadHandler

            override fun delete() {
                // Before a task exists the listener hears about the delete here, with the last known
                // status; afterwards the task reports it, once.
                if (handler == null) mDownloadCallback?.onDeleted(mCurrentStatusInfo)
                handler?.delete()
            }

            /**
             * Replaces any earlier listener with a wrapper that records every status before
             * passing it on. Success and failure are reported to ProcessTracker as "1" with error
             * "0", or as "0" with the status's error code, together with the time since the last
             * start.
             */
            override fun subscribe(downloadCallback: IDownloadCallback) {
                this.mDownloadCallback = object : IDownloadCallback {
                    override fun onSuccess(statusInfo: VideoStatusInfo) {
                        //  执行监听回调
                        if (!innerResDownload) {
                            ProcessTracker.teaHLVideoDownloadResult(
                                videoFileInfo.aliasId,
                                "1",
                                System.currentTimeMillis() - mStartDownloadTime,
                                "0"
                            )
                        }

                        // The caller always receives the coverUrl held in videoFileInfo.
                        statusInfo.coverUrl = videoFileInfo.coverUrl

                        mCurrentStatusInfo = statusInfo
                        downloadCallback.onSuccess(statusInfo)
                    }

                    override fun onFailed(statusInfo: VideoStatusInfo) {
                        if (!innerResDownload) {
                            ProcessTracker.teaHLVideoDownloadResult(
                                videoFileInfo.aliasId,
                                "0",
                                System.currentTimeMillis() - mStartDownloadTime,
                                statusInfo.gsdkError.code.toString()
                            )
                        }
                        mCurrentStatusInfo = statusInfo
                        downloadCallback.onFailed(statusInfo)
                    }

                    override fun onProgress(statusInfo: VideoStatusInfo) {
                        mCurrentStatusInfo = statusInfo
                        downloadCallback.onProgress(statusInfo)
                    }

                    override fun onDeleted(statusInfo: VideoStatusInfo) {
                        mCurrentStatusInfo = statusInfo
                        downloadCallback.onDeleted(statusInfo)
                    }
                }
                // If the task already exists the wrapper is attached now; otherwise start attaches
                // it when the task is created.
                handler?.subscribe(mDownloadCallback!!)
            }

            /**
             * Set by start and read by the success and failure reports for their durations.
             */
            private var mStartDownloadTime = 0L
            /**
             * Clears the listener here and on the task, so later events reach neither.
             */
            override fun unSubscribe() {
                mDownloadCallback = null
                handler?.unSubscribe()
            }

            /**
             * Uses the task's own status once a task exists, and otherwise the status recorded
             * here.
             */
            override fun queryDownloadInfo(): VideoStatusInfo? {
                return if (handler != null) handler!!.queryDownloadInfo() else mCurrentStatusInfo
            }

            /**
             * Builds a status for this video with the given code and error, zero progress, an
             * empty cover and no url.
             */
            private fun coverVideoStatusInfo(gsdkError: GSDKError, status: Int): VideoStatusInfo {
                return VideoStatusInfo(
                    videoFileInfo.aliasId,
                    status,
                    0F,
                    "",
                    null,
                    "${videoFileInfo.parentPath}/${videoFileInfo.fileName}",
                    gsdkError
                )
            }
        }
    }
}
