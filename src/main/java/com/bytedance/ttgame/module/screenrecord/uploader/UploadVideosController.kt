/*
 * Uploads a list of video files with one uploader per file, storing each returned vid in results
 * at the file's index and reporting overall progress, success or failure through inCb. start()
 * first reuses results saved in postRecordProcessor's dataHolder, so files that already have a vid
 * are counted as done and not uploaded again. It then starts the other uploaders either one at a
 * time (V2 while a speed limit is on) or in parallel up to a computed cap. Unstarted uploaders
 * wait in uploaders and each success starts the next one. On final failure or cancellation,
 * results are written back to dataHolder so a later start() can resume.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.module.screenrecord.net.FetchVCloudConfigResponseData
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import java.io.File
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

class UploadVideosController(val version: Int,
                             val config: FetchVCloudConfigResponseData,
                             val files: List<File>,
                             var inCb: UploadVideosCallback,
                             val roundId: String,
                             val postRecordProcessor: PostRecordProcessor? = null) {

    /**
     * Last speed passed to setUploadSpeed; it is reported as maxSpeed in the rate monitor and is
     * never sent to the uploaders from here.
     */
    var limitSpeed = 0

    private var isStarted = false

    /**
     * Queue of uploaders not started yet, in file order; poll() takes the next one.
     */
    val uploaders = LinkedList<IVideoUploader>()

    val startedUploaders = LinkedList<IVideoUploader>()

    /**
     * Counts finished files, including those whose vid was reused; all files are done when it
     * equals files.size.
     */
    var uploadDoneCount = 0
    /**
     * Number of files that really need uploading, used to scale progress so that all files
     * together add up to about 1; with 4 files and 1 reused vid it becomes 3, and each file then
     * adds at most 1/3.
     */
    var totalNeedUploadCount = 1

    val RETRY_COUNT = 3

    /**
     * One slot per file, same index as files; an empty string means the file has no vid yet.
     */
    var results = Array(files.size) { "" }

    public fun setUploadSpeed(speed: Int) {
        // V1 ignores speed changes completely.
        if (version == UPLOAD_VIDEO_TYPE_V1) {
            return
        }
        limitSpeed = speed
        uploaders.forEach { it.setUploadSpeed(speed) }
        startedUploaders.forEach { it.setUploadSpeed(speed) }

        val isSpeedLimit = speed > 0
        // Lifting a limit during a run (old state limited, new speed 0 or less) starts the queued
        // uploaders in parallel; the check runs before isLimitSpeed is updated so the change can
        // be seen.
        synchronized(this) {
            if (isStarted && isLimitSpeed.get() && !isSpeedLimit) {
                startParallelUpload()
            }
            isLimitSpeed.set(isSpeedLimit)
        }
    }

    public fun start() {
        // 复用已保存的上传结果，已有vid的视频不再重复上传
        postRecordProcessor?.dataHolder?.uploaderResults?.let {
            // The saved array replaces results and is read with the same file indexes.
            results = it
        }

        isStarted = true

        files.forEachIndexed { index, file ->
            val uploadStartTime = System.currentTimeMillis()
            // Per file, so that only the change since this file's last progress callback is passed
            // on.
            var lastProgress = 0f
            var retryCount: Int = 0
            var uploader: IVideoUploader? = null
            val uploadListener = object : IVideoUploaderListener {
                // Set once this listener has reported a failure or cancel, so its later callbacks
                // do nothing.
                var failed = AtomicBoolean(false)
                override fun onSuccess(vid: String) {
                    synchronized(this) {
                        if (failed.get()) {
                            return
                        }
                        Util.debugLog("onNotify -> uploadV($version) success : vid = $vid , index = $index , fileName = ${file.name}")
                        val isLimitSpeedInThisTime = isLimitSpeed.get()

                        Util.debugRateMonitor(
                                version = version,
                                isLimitSpeed = if (isLimitSpeedInThisTime) 0 else 1,
                                sessionId = roundId,
                                costTime = System.currentTimeMillis() - uploadStartTime,
                                fileSize = file.length(),
                                uploadBufferSize = config.sliceSize ?: 512 * 1024,
                                maxSpeed = limitSpeed,
                                errorCode = 0,
                        )
                        results[index] = vid

                        ++uploadDoneCount
                        // With 3 files, the third success reports the full vid list and closes
                        // every uploader.
                        if (uploadDoneCount == files.size) {
                            Util.debugLog("onNotify -> upload all success : $results")
                            inCb.onSuccess(results.toList())
                            closeAllUploaders()
                        } else {
                            // Each success starts the next queued uploader. This keeps the
                            // chain going when start() began only some of them; with no limit
                            // the queue is already empty.
                            uploaders.poll()?.let { uploader ->
                                uploader.start()
                                startedUploaders.add(uploader)
                            }
                        }
                    }
                }

                override fun onError(errorCode: Long) {
                    synchronized(this) {
                        if (failed.get() == true) return

                        // RETRY_COUNT is 3, so a file gets up to 4 attempts; retryCount,
                        // lastProgress and uploadStartTime belong to this file and carry over
                        // between attempts.
                        if (retryCount < RETRY_COUNT) {
                            Util.debugLog("onNotify -> upload retry, count = $retryCount")
                            retryCount++
                            uploader?.let { it.run {
                                try {
                                    stop()
                                    close()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                uploaders.remove(this)
                                startedUploaders.remove(this)
                            } }

                            val maxSpeed = postRecordProcessor?.processTask?.mUploadMaxSpeed?.value ?: 0
                            uploader = performUploadVideo(config, maxSpeed, file, this)
                            uploader?.run {
                                startedUploaders.add(this)
                                start()
                            }
                        } else {
                            Util.debugLog("onNotify -> upload failed : $errorCode , index = $index , fileName = ${file.name}")

                            val isLimitSpeedInThisTime = isLimitSpeed.get()
                            Util.debugRateMonitor(
                                    version = 1,
                                    isLimitSpeed = if (isLimitSpeedInThisTime) 1 else 0,
                                    sessionId = roundId,
                                    costTime = System.currentTimeMillis() - uploadStartTime,
                                    fileSize = file.length(),
                                    uploadBufferSize = config.sliceSize ?: 512 * 1024,
                                    maxSpeed = limitSpeed,
                                    errorCode = 1, // 只要是自己走到onError这里， 给个错误码1
                            )

                            // Saves the vids gathered so far for a later resume.
                            postRecordProcessor?.dataHolder?.uploaderResults = results
                            closeAllUploaders()
                            inCb.onFail(errorCode)
                            failed.compareAndSet(false, true)
                        }
                    }
                }

                override fun onProgress(progress: Float) {
                    synchronized(this) {
                        if (failed.get()) {
                            return
                        }
                        // Example: with totalNeedUploadCount 2, going from 0.4 to 0.6 reports 0.1.
                        inCb.onProgress((progress - lastProgress) / totalNeedUploadCount.toFloat())
                        lastProgress = progress
                        // Any status other than PROCESS counts as cancelled; it is only checked
                        // when a progress callback arrives.
                        val isTaskCancel = this@UploadVideosController.postRecordProcessor?.processTask?.let {
                            it.mTaskStatus != IProcessTask.TaskStatus.PROCESS
                        } ?: false
                        if (isTaskCancel) {
                            postRecordProcessor?.dataHolder?.uploaderResults = results
                            closeAllUploaders()
                            inCb.onFail(0, true)
                            failed.compareAndSet(false, true)
                            return
                        }
                    }
                }
            }

            // 获取当前流控最大速率
            val maxSpeed = postRecordProcessor?.processTask?.mUploadMaxSpeed?.value ?: 0
            // Every file gets an uploader, including reused ones; checkUploadDone moves those to
            // startedUploaders without starting them.
            uploader = performUploadVideo(config, maxSpeed, file, uploadListener).also { uploaders.add(it) }
        }

        Util.debugLog("performUploadVideo -> start upload file, isLimitSpeed = ${isLimitSpeed.get()}")
        checkUploadDone()
        // All vids were reused, so success is reported at once; with no files at all this is
        // skipped and nothing is started.
        if (files.isNotEmpty() && uploadDoneCount == files.size) {
            inCb.onSuccess(results.toList())
            closeAllUploaders()
            return
        }
        totalNeedUploadCount = files.size - uploadDoneCount

        // Under a V2 speed limit only one uploader starts; each onSuccess starts the next.
        if (version == UPLOAD_VIDEO_TYPE_V2 && isLimitSpeed.get()) {
            uploaders.poll()?.let { uploader ->
                uploader.start()
                startedUploaders.add(uploader)
            }
        } else {
            startParallelUpload()
        }
    }

    /**
     * Relies on uploaders still being in file order, so the nth uploader matches results[n].
     */
    private fun checkUploadDone() {
        val i = uploaders.iterator()
        var index = 0
        while (i.hasNext()) {
            val uploader = i.next()
            if (results[index].isNotEmpty()) {
                i.remove()
                startedUploaders.add(uploader)
                ++uploadDoneCount
            }
            ++index
        }
    }

    private fun startParallelUpload() {
        // Example with 8 cores and a factor of 0: the optimized path gives 8*2/socketNum (4 when
        // socketNum is 2), V2 gives 8*1+1 = 9, and V1 gives Int.MAX_VALUE/2, which starts every
        // file.
        val cpuCoreNum = Runtime.getRuntime().availableProcessors()
        val concurrentFactor = ScreenRecordSettings.uploaderConcurrentFactor()
        val socketNum = ScreenRecordSettings.uploaderSocketNum()
        val maxConcurrentNum = if (ScreenRecordSettings.optV2SpeedOptimize()) { // 上传速率优化
            val optimizeSocketNum = socketNum
            val optimizeFactor = if (concurrentFactor > 0) concurrentFactor else 2
            (cpuCoreNum * optimizeFactor) / optimizeSocketNum
        } else if (version == UPLOAD_VIDEO_TYPE_V2) { // v2
            val v2ConcurrentFactor = if (concurrentFactor > 0) {
                concurrentFactor
            } else {
                1
            }
            cpuCoreNum * v2ConcurrentFactor + 1;
        } else { // v1
            if (concurrentFactor > 0) {
                cpuCoreNum * concurrentFactor
            } else {
                Int.MAX_VALUE / 2
            }
        }.coerceAtLeast(1) // 至少保证开启1个上传通道

        Util.debugLog("startParallelUpload cpuCoreNum = $cpuCoreNum, maxConcurrentNum = $maxConcurrentNum, concurrentFactor = $concurrentFactor, socketNum = $socketNum")

        // Starting at 1 with <= starts exactly maxConcurrentNum uploaders; the rest stay queued
        // for onSuccess.
        var count = 1// 已启动上传数计数
        val iterator = uploaders.iterator()
        while (iterator.hasNext()) {
            val uploader = iterator.next()
            if (count <= maxConcurrentNum) {
                uploader.start()
                startedUploaders.add(uploader)
                iterator.remove()
                count += 1
            }
        }
    }

    /**
     * Stops and closes both queued and started uploaders, then empties both lists.
     */
    private fun closeAllUploaders() {
        try {
            for (uploader in uploaders) {
                uploader.stop()
                uploader.close()
            }
            for (uploader in startedUploaders) {
                uploader.stop()
                uploader.close()
            }
            uploaders.clear()
            startedUploaders.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * extInfo carries region, app id and device id as a query-style string.
     */
    fun performUploadVideo(configData: FetchVCloudConfigResponseData, maxSpeed: Int, file: File, callback: IVideoUploaderListener): IVideoUploader {
        val appId = ReplayManager.appId
        val deviceId = ReplayManager.getDeviceId()
        val extInfo = "Region=" + configData.region + "&StoreRegion=" + configData.region + "&appid=" + appId + "&did=" + deviceId

        if (version == UPLOAD_VIDEO_TYPE_V2) {
            try {
                // V2 is loaded by class name; any Throwable while loading or init falls back to
                // V1.
                val clazz = Class.forName("com.bytedance.ttgame.module.screenrecord.uploader.V2VideoUploader")
                val baseUploader: IVideoUploader = clazz.newInstance() as IVideoUploader
                baseUploader.init(configData.toConfig(), extInfo, maxSpeed, file, callback)
                return baseUploader
            } catch (e: Throwable) {
                if (ReplayManager.debug) {
                    e.printStackTrace()
                }
                Util.debugLog("load v2 uploader failed, fallback to v1")
            }

        }
        val baseUploader = V1VideoUploader()
        baseUploader.init(configData.toConfig(), extInfo, maxSpeed, file, callback)

        return baseUploader
    }

    /**
     * Starts false, so start() uploads in parallel unless a positive speed was set first.
     */
    private val isLimitSpeed = AtomicBoolean(false)
}
