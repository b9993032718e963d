/*
 * Streams remote files from ReplayManager.sNetClient to disk as RxJava Observables whose work runs
 * on the io scheduler. downloadVideo copies one stream into a timestamped ".tp" temp file, emits
 * VideoStatusInfo progress roughly every tenth of the reported length, and renames the temp file
 * to parentPath/fileName once the stream ends. Setting the caller's AtomicBoolean stops the copy,
 * deletes the temp file and emits a cancelled record instead. download fetches a video and its
 * cover in parallel through writeFile and zips them into one result, which stops early when the
 * task leaves PROCESS.
 */
package com.bytedance.ttgame.module.screenrecord.download

import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.InnerVideoFileInfo
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.VideoStatusInfo
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean

class DownloadManager {
    companion object {
        /**
         * Observable.just(1) only supplies a starting item so that, after observeOn, the stream is
         * opened on an io thread; statuses emitted are 1 for progress, 2 for finished and 4 for
         * cancelled, and cancellation is checked only between reads.
         */
        fun downloadVideo(fileInfo: InnerVideoFileInfo, cancelDownloadSwitch: AtomicBoolean): Observable<VideoStatusInfo> {
            Util.debugMonitor("download_video", -1, info = "info: $fileInfo")
            return Observable.just(1)
                .observeOn(Schedulers.io())
                .flatMap {
                    // The pair holds the input stream first and the content length second; a
                    // missing client or pair throws 1022 inside flatMap, which reaches the
                    // subscriber as onError.
                    val streamPair = ReplayManager.sNetClient?.getInputStream(fileInfo.url)
                            ?: throw DownloadVideoException(
                                1022,
                                "网络接口无法得到Connection或者InputStream"
                            )
                    Observable.create<VideoStatusInfo> {
                        try {
                            DownloadErrorUtils.checkSavePathValid(fileInfo)
                            val length = streamPair.second
                            // A zero or negative length is rejected with 1000 before any file is
                            // created, since progress later divides by it.
                            if (length <= 0) throw DownloadVideoException(
                                1000,
                                "Response中的文件长度异常，length = $length"
                            )
                            val downloadFile = createTempFile(fileInfo)
                            // true when the whole stream was written, false when the download was cancelled
                            val flag = FileOutputStream(downloadFile).use { outputStream ->
                                val input = streamPair.first
                                val data = ByteArray(4096)
                                var count = 0L
                                var progress = 0L
                                // temp is the next progress threshold; for length 100000 the step
                                // is 10000, so a read bringing progress to 12288 emits once and
                                // moves the threshold to 20000, and a length under 10 gives a step
                                // of 0 so every read emits.
                                var temp = length / 10
                                while (true) {
                                    if (cancelDownloadSwitch.get()) {
                                        break
                                    }
                                    count = input.read(data).toLong()
                                    // A read result of -1 or 0 is treated as end of stream;
                                    // returning true leaves use, which closes the output before
                                    // the rename below.
                                    if (count <= 0) {
                                        outputStream.flush()
                                        return@use true
                                    }
                                    outputStream.write(data, 0, count.toInt())
                                    progress += count
                                    if (progress >= temp) {
                                        temp += length / 10
                                        it.onNext(
                                            createVideoStatusInfo(
                                                fileInfo,
                                                1,
                                                progress,
                                                length
                                            )
                                        )
                                    }
                                }
                                // Only reached after cancellation: the output is closed before the
                                // temp file is deleted, then a status-4 record with the bytes
                                // written so far is emitted and the stream completes.
                                outputStream.close()
                                downloadFile.delete()
                                input.close()
                                it.onNext(
                                    createVideoStatusInfo(
                                        fileInfo,
                                        4,
                                        progress,
                                        length
                                    )
                                )
                                it.onComplete()
                                Util.debugMonitor(
                                    "download_video",
                                    1,
                                    "user delete downloadTask, videoFileInfo: $fileInfo"
                                )
                                false
                            }
                            // false means the cancelled path already emitted and completed, so the
                            // rename and success record are skipped; the finally block still runs.
                            if (!flag) return@create
                            Util.debugMonitor("download_video", 0, "videoFileInfo: $fileInfo")
                            // The rename happens before status 2 is emitted, so a failure (1037 or
                            // 1038) ends the stream with onError rather than a success record.
                            renameTempFile(fileInfo, downloadFile)
                            it.onNext(createVideoStatusInfo(fileInfo, 2, length, length))
                            it.onComplete()
                        } finally {
                            // Runs on every exit from the block, including thrown exceptions, so
                            // the network stream is always closed.
                            streamPair.first.close()
                        }
                    }
                }
        }

        @Throws(DownloadVideoException::class)
        private fun renameTempFile(info: InnerVideoFileInfo, tempFile: File) {
            val targetFile = File(info.parentPath + "/" + info.fileName)
            // The target path is joined with "/", and only an existing regular file is deleted; a
            // failed delete throws 1037 before any rename is tried.
            if (targetFile.exists() && targetFile.isFile) {
                // an existing file with the target name is deleted first
                if (!targetFile.delete()) {
                    throw DownloadVideoException(1037)
                }
            }
            if (!tempFile.renameTo(targetFile)) {
                throw DownloadVideoException(1038)
            }
        }

        @Throws(DownloadVideoException::class)
        private fun createTempFile(info: InnerVideoFileInfo): File {
            // Missing or non-directory parent paths are created with mkdirs, and failure throws
            // 1036.
            val file = File(info.parentPath.toString())
            if (!file.exists() || !file.isDirectory) {
                if (!file.mkdirs()) throw DownloadVideoException(1036)
            }
            // The millisecond prefix keeps separate downloads of the same fileName from sharing
            // one temp file; a leftover file of that name is removed first.
            val tempFile = File(file, "${System.currentTimeMillis()}_${info.fileName}.tp")
            if (tempFile.exists() && tempFile.isFile) {
                tempFile.delete()
            }
            if (!tempFile.createNewFile()) {
                throw DownloadVideoException(1036)
            }
            return tempFile
        }

        private fun createVideoStatusInfo(
            info: InnerVideoFileInfo,
            status: Int,
            downloadedLength: Long,
            totalLength: Long
        ): VideoStatusInfo {
            // progress is the downloaded fraction, e.g. 25000 of 100000 gives 0.25; totalLength is
            // nonzero here because downloadVideo rejected lengths of 0 or less.
            return VideoStatusInfo(
                aliasId = info.aliasId,
                status = status,
                progress = downloadedLength.toFloat() / totalLength,
                url = info.url,
                filePath = info.parentPath + "/" + info.fileName,
                downloadedSize = downloadedLength,
                totalSize = totalLength
            )
        }

        fun download(
            info: DownloadedVideo,
            roundId: String,
            task: IProcessTask? = null
        ): Observable<DownloadedVideo> {
            Util.debugMonitor("download", -1, info = "info: $info")
            // Two url-to-path pairs, video first and cover second; the zip below relies on this
            // order and count.
            val map = mutableListOf<Pair<String, String>>().apply {
                add(Pair(info.url, info.localPath))
                add(Pair(info.coverUrl, info.coverPath))
            }
            val v = map.map {
                // The start time is taken when this mapping runs, not on subscription, so cost
                // includes any delay before subscribing.
                val currentTimeMillis = System.currentTimeMillis()
                return@map Observable.just(1).observeOn(Schedulers.io())
                    .flatMap { _ ->
                        val inputStream = ReplayManager.sNetClient?.getInputStream(it.first) ?: throw DownloadVideoException(
                            1022,
                            "网络接口无法得到Connection或者InputStream"
                        )
                        try {
                            val file = File(it.second)
                            // writeFile blocks this io thread until the copy ends or the task
                            // status changes.
                            DownloadManager.writeFile(inputStream.first, file, task)
                            Util.debugMonitor("download",
                                0,
                                "path: ${it.second}")
                            Util.debugRateMonitor(
                                0,
                                needSendRequest = false,
                                roundId = roundId,
                                cost = System.currentTimeMillis() - currentTimeMillis,
                                size = file.length(),
                                isError = false
                            )
                            Observable.just(info)
                        } catch (ex: Exception) {
                            // A TaskProcessException from a stopped task is passed on unchanged;
                            // other failures are reported to the monitors and replaced by a
                            // PostProcessException, with the original only logged.
                            if (ex is TaskProcessException) {
                                Observable.error(ex)
                            } else {
                                Util.debugMonitor("download",
                                    1,
                                    "download url: ${it.first}")
                                Util.debugRateMonitor(
                                    0,
                                    needSendRequest = false,
                                    roundId = roundId,
                                    cost = System.currentTimeMillis() - currentTimeMillis,
                                    isError = true
                                )
                                Util.debugLog("exception", ex)
                                Observable.error(
                                    PostProcessException(
                                        PostProcessError.UPLOAD_TO_SERVER_DOWNLOAD_ERROR,
                                        129,
                                        "",
                                        WrapperGSDKError(-121004)
                                    )
                                )
                            }
                        } finally {
                            inputStream.first.close()
                        }
                    }
            }

            // zip waits for both downloads and emits once; an error from either ends the result,
            // and the BiFunction keeps the first value, which is the same info object as the
            // second.
            return Observable.zip(
                v[0],
                v[1],
                BiFunction {
                        firstVideo, secondVideo ->
                    firstVideo
                })
        }

        @Throws(TaskProcessException::class)
        fun writeFile(input: InputStream, dstFile: File, task: IProcessTask? = null) {
            val outputStream = FileOutputStream(dstFile)
            val data = ByteArray(4096)
            while (task == null || task.mTaskStatus == IProcessTask.TaskStatus.PROCESS) {
                val count = input.read(data)
                if (count <= 0) {
                    outputStream.flush()
                    outputStream.close()
                    return
                }
                outputStream.write(data, 0, count)
            }
            throw TaskProcessException(IProcessTask.TaskHighlightProcessStatus.DOWNLOAD_VIDEO)
        }
    }
}
