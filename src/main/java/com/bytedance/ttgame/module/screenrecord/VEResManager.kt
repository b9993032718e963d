/*
 * Keeps the static resources that local video editing depends on in directories under the app's
 * external cache, and keeps them current by comparing a server timestamp with a stored one.
 * initDirs fills the directory paths and the context that every other method reads, so it has to
 * run first. requestNeedUpdate fetches the resource descriptor and compares its timestamp with
 * timestamp.txt. downloadVeResZip uses that result to fetch and unzip the whole package, and
 * checkLocalEditorRes uses it to pick target directories and then downloads each missing
 * per-project file through DownloadWrapper. Results reach callers as RxJava Observables, and
 * failures arrive as PostProcessException codes 132, 133 or 134.
 */
package com.bytedance.ttgame.module.screenrecord

import android.content.Context
import com.bytedance.ttgame.module.screenrecord.api.IDownloadCallback
import com.bytedance.ttgame.module.screenrecord.api.IProgressable
import com.bytedance.ttgame.module.screenrecord.api.VideoStatusInfo
import com.bytedance.ttgame.module.screenrecord.download.DownloadWrapper
import com.bytedance.ttgame.module.screenrecord.net.VEResZipInfo
import com.bytedance.ttgame.module.screenrecord.net.VEResZipStatus
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/**
 * Because this is a singleton object, its directory fields are shared across the process. Reading
 * any lateinit field before initDirs throws UninitializedPropertyAccessException.
 */
internal object VEResManager {

    /** 表示可以本地裁剪 **/
    const val VIDEO_SOURCE_LOCAL_CUT = 0

    /** 表示需要下载 **/
    const val VIDEO_SOURCE_NEED_DOWNLOAD = 1

    /** 协议版本号 */
    const val PROTOCOL_VERSION = 1

    /**
     * These relative names are joined onto both the resource root and the temp root, so both trees
     * have the same layout.
     */
    private const val DIR_RES_VIDEO = "video" // 本地编辑依赖视频目录: video

    private const val DIR_RES_BGM = "bgm" // 本地编辑依赖音频目录: bgm

    private const val DIR_RES_IMAGE = "image" // 本地编辑依赖图片目录: image

    /**
     * This is a nested path, so mkdirs in createDir also creates the intermediate text directory.
     */
    private const val DIR_RES_TEXT_FONT = "text/font" // 本地编辑依赖字体目录: text/font

    /** 存放 ve res 的根目录 */
    lateinit var dirVeResRoot: String

    /** video 下载目录 */
    lateinit var dirResVideo: String

    /** BGM 下载目录 */
    lateinit var dirResBgm: String

    /** 图片下载目录 */
    lateinit var dirResImage: String

    /** 字体下载目录 */
    lateinit var dirResTextFont: String

    /** 临时目录，用于更新操作 */
    lateinit var dirTempRoot: String
    /**
     * Used to obtain download handlers in both download paths. Only initDirs sets it.
     */
    private lateinit var appContext: Context

    /**
     * 初始化依赖的文件目录
     */
    fun initDirs(context: Context) {
        appContext = context
        // The root and the temp dir are siblings under externalCacheDir, so clearing the root
        // leaves the temp tree alone. If externalCacheDir is null, File treats the name as a
        // relative path.
        File(context.externalCacheDir, "ve_res_dir").apply {
            absolutePath.let {
                dirVeResRoot = it
                // apply returns the root File itself, so the following let receives it as the
                // parent of each subdirectory.
                createDir(this)
            }
        }.let {
            createDir(File(it, DIR_RES_VIDEO)).let {
                dirResVideo = it
            }
            createDir(File(it, DIR_RES_BGM)).let {
                dirResBgm = it
            }
            createDir(File(it, DIR_RES_IMAGE)).let {
                dirResImage = it
            }
            createDir(File(it, DIR_RES_TEXT_FONT)).let {
                dirResTextFont = it
            }
        }
        // The temp root only gets its base directory here; checkLocalEditorRes creates its
        // subdirectories when an update is pending.
        dirTempRoot = createDir(File(context.externalCacheDir, "ve_res_temp_dir"))
    }

    /** 新建目录 */
    private fun createDir(file: File): String {
        // An existing directory is left untouched. The result of mkdirs is ignored, so the path is
        // returned even if creation failed.
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * 请求本地编辑的静态依赖是否需要更新
     * 如果接口请求异常，会直接抛出异常
     */
    fun requestNeedUpdate(): Observable<VEResZipInfo> {
        // Recreates the root if it was removed after initDirs, so later reads and writes of
        // timestamp.txt have a parent directory.
        val localDir = File(dirVeResRoot) // 本地视频音频存放目录
        if (!localDir.exists()) {
            localDir.mkdirs()
        }
        val timestampFile = File(dirVeResRoot, "timestamp.txt")
        // Nothing runs until something subscribes. The request runs on the IO scheduler and map
        // runs on the main thread, so the timestamp file below is read on the main thread.
        return VideoNet.getEditorResource()
            // 异步请求
            .subscribeOn(Schedulers.io())
            // 回调在主线程
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // UNKNOWN never leaves this map: the error path throws, and the success path sets
                // either NEED_UPDATE or NEWEST.
                val info = VEResZipInfo("", 0, 0, VEResZipStatus.UNKNOWN)
                // An exception thrown inside map reaches the subscriber as onError. So a non-zero
                // code or missing data ends the stream with error 132, carrying the converted GSDK
                // error.
                if (it.code != 0 || it.data == null) {
                    Util.debugMonitor("get_resource", 1, "response:${it}")
                    throw PostProcessException(
                        PostProcessError.OTHER_ERROR,
                        132,
                        gsdkError = it.run {
                            NetCommonError.toGSDKError(code, message, logId)
                        }
                    )
                }
                Util.debugMonitor("get_resource", 0)
                // 有效数据
                val timestamp = it.data!!.timestamp
                info.url = it.data!!.url
                info.timestamp = timestamp
                // This is the default; only a stored timestamp at least as new changes it.
                info.veResZipStatus = VEResZipStatus.NEED_UPDATE
                info.size = it.data!!.size
                // Example: a stored "100" with a server value of 100 gives NEWEST, while a server
                // value of 101 gives NEED_UPDATE. A missing or empty file keeps NEED_UPDATE.
                // Non-numeric content makes toLong throw NumberFormatException, which also
                // surfaces as onError.
                if (timestampFile.exists()) {
                    // 检查版本
                    timestampFile.readText().let { oldTimeStamp ->
                        if (oldTimeStamp.isNotEmpty()) {
                            // 对比版本
                            if (timestamp <= oldTimeStamp.toLong()) {
                                // 不需要更新
                                info.veResZipStatus = VEResZipStatus.NEWEST
                            }
                        }
                    }
                }
                info
            }
    }

    /**
     * 下载压缩包，并解压缩到编辑依赖对应的目录
     * @param progressable 显示下载进度
     */
    fun downloadVeResZip(progressable: IProgressable): Observable<Boolean> {
        // Nothing happens until something subscribes. The inner subscription to requestNeedUpdate
        // is what starts the network request.
        return Observable.create<Boolean> { emitter ->
            val timestampFile = File(dirVeResRoot, "timestamp.txt")
            // An empty stamp file created here still counts as NEED_UPDATE in requestNeedUpdate,
            // because empty text skips the comparison.
            if (!timestampFile.exists()) {
                timestampFile.createNewFile()
            }
            requestNeedUpdate().subscribe(
                { info ->
                    if (info.veResZipStatus == VEResZipStatus.NEWEST) {
                        // Local resources are already current, so true is emitted without any
                        // download.
                        emitter.onNext(true)
                        emitter.onComplete()
                    } else {
                        // 下载 zip 包
                        Util.debugMonitor("download_res", -1)
                        // The whole resource root is cleared before downloading, so the package
                        // replaces the old files instead of merging with them.
                        val resDir = File(dirVeResRoot)
                        Util.removeDir(resDir.absolutePath)
                        resDir.mkdirs()
                        // The package is saved as res.zip inside the same root it is unzipped
                        // into, and it is deleted after extraction.
                        File(dirVeResRoot, "res.zip").let { resZip ->
                            if (resZip.exists()) {
                                Util.saveDeleteFile(resZip)
                            } else {
                                resZip.createNewFile()
                            }
                            DownloadWrapper.obtainDownloadHandler(
                                appContext,
                                InnerVideoFileInfo(
                                    info.url,
                                    url = info.url,
                                    parentPath = resZip.parent,
                                    fileName = resZip.name
                                ),
                                true
                            ).apply {
                                subscribe(object : IDownloadCallback {
                                    override fun onSuccess(statusInfo: VideoStatusInfo) {
                                        Util.debugMonitor("download_res", 0, "path: ${resDir.absolutePath}")
                                        // The order matters here. The timestamp is written only
                                        // after unzipping, so a run that stops before this point
                                        // leaves no new stamp, and the next check asks for the
                                        // update again.
                                        ProcessUtils.unzipFile(resZip, resDir)
                                        timestampFile.writeText(info.timestamp.toString())
                                        resZip.delete()
                                        emitter.onNext(true)
                                        emitter.onComplete()
                                    }

                                    override fun onFailed(statusInfo: VideoStatusInfo) {
                                        // Deleting the stamp makes the next requestNeedUpdate
                                        // report NEED_UPDATE, because a missing file skips the
                                        // version comparison.
                                        if (timestampFile.exists()) {
                                            timestampFile.delete()
                                        }
                                        Util.debugMonitor("download_res", 1, "download url: ${info.url}, statusInfo: ${statusInfo}")
                                        // tryOnError delivers the error only if the emitter is not
                                        // yet disposed. Otherwise it does not pass the error to
                                        // the global RxJava error handler.
                                        emitter.tryOnError(PostProcessException(PostProcessError.OTHER_ERROR, 133, "",
                                            WrapperGSDKError.fromGSDKError(statusInfo.gsdkError)
                                        ))
                                    }

                                    override fun onDeleted(statusInfo: VideoStatusInfo) {
                                    }

                                    override fun onProgress(statusInfo: VideoStatusInfo) {
                                        // Byte-level progress from the download is passed straight
                                        // through to the caller.
                                        progressable.onProgress(statusInfo.progress)
                                    }

                                })
                            }.start()
                        }
                    }
                }, {
                    // Errors from requestNeedUpdate, such as code 132 or a timestamp parse
                    // failure, are passed on unchanged.
                    it.printStackTrace()
                    emitter.tryOnError(it)
                }
            )
        }
    }

    /**
     * 根据工程文件 [LocalEditorInfo] 的静态依赖，判断本地是否存在，不存在则下载，全部下载成功后发送 1。
     * @param localEditorInfoList 工程文件列表
     * @param inner 显示下载进度
     */
    fun checkLocalEditorRes(localEditorInfoList: List<LocalEditorInfo>, inner: IProgressableInner? = null): Observable<Int> {
        // If the server has a newer package, missing files go under the temp tree instead of the
        // live directories. Otherwise they go into the current live directories.
        return requestNeedUpdate().flatMap {
            // 1. 如果更新，tempDir 作为下载目录
            // 2. 如果没有更新，则使用当前本地文件目录作为下载目录
            val videoDir: String
            val bgmDir: String
            val imageDir: String
            val fontDir: String
            if (it.veResZipStatus != VEResZipStatus.NEWEST) {
                // 使用临时目录，进行后续更新操作
                val tempDir = createDir(File(dirTempRoot))
                videoDir = createDir(File(tempDir, DIR_RES_VIDEO))
                bgmDir = createDir(File(tempDir, DIR_RES_BGM))
                imageDir = createDir(File(tempDir, DIR_RES_IMAGE))
                fontDir = createDir(File(tempDir, DIR_RES_TEXT_FONT))
            } else {
                videoDir = dirResVideo
                bgmDir = dirResBgm
                imageDir = dirResImage
                fontDir = dirResTextFont
            }
            // Each entry is a pair of (url, absolute target path).
            var needDownloadResList = Collections.synchronizedList(mutableListOf<Pair<String, String>>())
            localEditorInfoList.forEach { editorInfo ->
                // findNeedDownloadRes
                // video
                for (video in editorInfo.videoList) {
                    // Only videos marked for download are checked. Other video sources are skipped
                    // and keep their existing resDirPath.
                    if (video.videoSource == VIDEO_SOURCE_NEED_DOWNLOAD) {
                        video.resDirPath = videoDir
                        // resDirPath is set just before filePath() is read, and the new value
                        // stays on the caller's objects after this call returns.
                        val videoFile = File(video.filePath())
                        if (!videoFile.exists()) {
                            // 需要下载
                            needDownloadResList.add(Pair(video.url, videoFile.absolutePath))
                        }
                    }
                }
                // bgm
                for (bgmInfo in editorInfo.bgmList) {
                    // An empty URL is only logged. The item is still queued if its file is
                    // missing.
                    if (bgmInfo.url.isEmpty()) {
                        Util.errorLog("findNeedDownloadRes: bgm url can not be empty !")
                    }
                    bgmInfo.resDirPath = bgmDir
                    val bgmFile = File(bgmInfo.filePath())
                    if (!bgmFile.exists()) {
                        // 需要下载
                        needDownloadResList.add(Pair(bgmInfo.url, bgmFile.absolutePath))
                    }
                }
                // image
                for (imageInfo in editorInfo.imageList) {
                    if (imageInfo.url.isEmpty()) {
                        Util.errorLog("findNeedDownloadRes: image url can not be empty !")
                    }
                    imageInfo.resDirPath = imageDir
                    val imageFile = File(imageInfo.filePath())
                    if (!imageFile.exists()) {
                        // 需要下载
                        needDownloadResList.add(Pair(imageInfo.url, imageFile.absolutePath))
                    }
                }
                // text font
                for (textInfo in editorInfo.textList) {
                    if (textInfo.fontUrl.isEmpty()) {
                        Util.errorLog("findNeedDownloadRes: font url can not be empty !")
                    }
                    textInfo.resDirPath = fontDir
                    val fontFile = File(textInfo.filePath())
                    if (!fontFile.exists()) {
                        // 需要下载
                        needDownloadResList.add(Pair(textInfo.fontUrl, fontFile.absolutePath))
                    }
                }
            }
            // Removes duplicates by URL and keeps the first occurrence, so two items that share a
            // URL cause a single download, to the first item's path.
            needDownloadResList = needDownloadResList.distinctBy { it.first }.toMutableList()
            return@flatMap Observable.create<Int> { emitter ->
                val downloadSucceedCount = AtomicInteger(0)
                val total = needDownloadResList.size
                // Adds each per-file fraction to a running total and passes that total to inner.
                // With 4 files it reports 0.25, 0.5, 0.75 and 1.0.
                val progress = object : IProgressableInner {
                    var p = 0f
                    override fun onProgress(f: Float) {
                        p += f
                        inner?.onProgress(p)
                    }
                }
                // When there is nothing to download, full progress and the value 1 are emitted at
                // once.
                if (total == 0) {
                    progress.onProgress(1f)
                    emitter.onNext(1)
                    emitter.onComplete()
                } else {
                    // Starts five download chains over the shared list. Each chain takes one entry
                    // at a time and takes the next after a success, so at most five downloads run
                    // together. With 7 entries, five start; the first two to finish take the last
                    // two, and the call after the 7th success emits 1.
                    repeat(5) {
                        downloadRes(
                            needDownloadResList,
                            emitter,
                            total,
                            downloadSucceedCount,
                            progress
                        )
                    }
                }
            }
        }
    }

    /**
     * The shared downloadedCount decides when the work is complete, and needDownloadRes is the
     * shared work queue for all chains.
     */
    private fun downloadRes(needDownloadRes: MutableList<Pair<String, String>>,
        emitter: ObservableEmitter<Int>,
        totalCount: Int,
        downloadedCount: AtomicInteger,
        callback: IProgressableInner? = null) {
        // Completion is checked first, so only the call that follows the final success emits 1.
        // Chains that find the queue empty simply stop.
        if (totalCount == downloadedCount.get()) {
            // 下载成功
            emitter.onNext(1)
            emitter.onComplete()
            return
        }
        // This guard is needed because removeFirst throws on an empty list.
        if (needDownloadRes.isEmpty()) {
            return
        }
        needDownloadRes.removeFirst().also {
            val filePath = File(it.second)
            val videoFileInfo = InnerVideoFileInfo(
                it.first,
                url = it.first,
                parentPath = filePath.parent,
                fileName = filePath.name
            )
            DownloadWrapper.obtainDownloadHandler(
                appContext, videoFileInfo, true
            ).apply {
                subscribe(object : IDownloadCallback {
                    var retryCount = 0
                    override fun onSuccess(statusInfo: VideoStatusInfo) {
                        downloadedCount.incrementAndGet()
                        // Progress moves by whole files only: each success adds 1/total, and the
                        // byte progress reported to onProgress is ignored.
                        callback?.onProgress(1f / totalCount)
                        // Recurses either to take the next entry or to signal completion.
                        downloadRes(needDownloadRes, emitter, totalCount, downloadedCount, callback)
                    }

                    override fun onFailed(statusInfo: VideoStatusInfo) {
                        Util.errorLog("download localEditor res error: $statusInfo")
                        // One failed file ends the whole Observable with error 134. Other chains
                        // that are already downloading are not cancelled here.
                        emitter.tryOnError(PostProcessException(PostProcessError.OTHER_ERROR, 134, "",
                            WrapperGSDKError.fromGSDKError(statusInfo.gsdkError)
                        ))
                    }

                    override fun onDeleted(statusInfo: VideoStatusInfo) {
                    }

                    override fun onProgress(statusInfo: VideoStatusInfo) {
                    }
                })
            }.start()
        }
    }
}
