/*
 * Runs a video upload as an RxJava Observable that emits the list of returned video ids once and
 * then completes, or else errors. subscribe sums the file sizes and builds a callback that
 * throttles progress. On success or failure, that callback logs a monitor event and calls
 * videoUploadFinish. subscribe then creates UploadVideosController. With the V2 uploader, the
 * controller starts on the main handler, after a speed observer is registered on mUploadMaxSpeed,
 * so that later threshold changes reach the controller. The observer is removed on the main
 * handler when the upload ends. With V1, the controller starts directly on the subscribing thread.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.lifecycle.Observer

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.videoUploadFinish
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import com.bytedance.ttgame.module.screenrecord.task.IHighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.uploader.UPLOAD_VIDEO_TYPE_V1
import com.bytedance.ttgame.module.screenrecord.uploader.UPLOAD_VIDEO_TYPE_V2
import com.bytedance.ttgame.module.screenrecord.uploader.UploadVideosCallback
import com.bytedance.ttgame.module.screenrecord.uploader.UploadVideosController

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.io.File

internal class VideoUploadSubscribe(
    private val files: List<File>,
    private val taskHighlightProcessStatus: IProcessTask.TaskHighlightProcessStatus?,
    private val postRecordProcessor: PostRecordProcessor?,
    private val processTask: IHighlightProcessTask,
    private val isUseUploadSdkV2: Boolean,
    private val config: FetchVCloudConfigResponseData,
    private val stMills: Long,
    private val socketNum: Int,
    private val uploaderConcurrentFactor: Int,
    private val progressCallBack: IProgressableInner?
) : ObservableOnSubscribe<List<String>> {

    @Throws(Exception::class)
    override fun subscribe(ob: ObservableEmitter<List<String>>) {
        // Both variables are captured and shared between the main-thread observer and the upload
        // callbacks. speedObserver stays null with V1, and with V2 it stays null until the posted
        // block runs.
        var speedObserver: Observer<Int>? = null
        var uploadLimitSpeed = 0
        // The summed length is reported as totalSize in each monitor event on the success and
        // failure paths.
        var allFileSize = 0L
        for (file in files) {
            allFileSize += file.length()
        }
        val callback = object : UploadVideosCallback {
            // Running state used by onProgress to throttle forwarded progress.
            private var lastProgress = 0f
            private var totalProgress = 0f

            // On success, the observer is removed only when both the status and the observer are
            // non-null.
            override fun onSuccess(vids: List<String>) {
                //避免内存泄露
                if (taskHighlightProcessStatus != null && speedObserver != null) {
                    VideoNet.mMainHandler.post {
                        postRecordProcessor?.processTask?.mUploadMaxSpeed?.removeObserver(
                            speedObserver!!
                        )
                    }
                }
                // If the config gives no slice size, sliceNum falls back to 512 * 1024 = 524288.
                processTask.debugProcessMonitor(
                    "upload", 2,
                    totalSize = allFileSize,
                    version = if (isUseUploadSdkV2) 1 else 0,
                    sliceNum = config.sliceSize ?: (512 * 1024),
                    limitSpeed = uploadLimitSpeed.toLong(),
                    duration = System.currentTimeMillis() - stMills,
                    extra = "vids: $vids",
                    socketNum = socketNum,
                    concurrentFactor = uploaderConcurrentFactor
                )
                // The finish is reported with code 0 and the file count. Exactly one onNext with
                // the ids follows, then onComplete.
                videoUploadFinish(0, files.size)
                ob.onNext(vids)
                ob.onComplete()
            }

            override fun onFail(errorCode: Long, isInterrupt: Boolean) {
                // Example: an interrupt while mTaskStatus is CLICK_PAUSE gives status 3 and
                // errCode 0. An interrupt in any other state keeps errorCode and status 2.
                var status = 2
                //删除和暂停不算失败（在丢弃前统计）
                val errCode = if (isInterrupt) {
                    if (processTask.mTaskStatus == IProcessTask.TaskStatus.CLICK_DELETE) {
                        status = 4
                        0L
                    } else if (processTask.mTaskStatus == IProcessTask.TaskStatus.CLICK_PAUSE) {
                        status = 3
                        0L
                    } else {
                        errorCode
                    }
                } else {
                    errorCode
                }
                // extra always carries the raw errorCode, even when the errCode sent is 0.
                processTask.debugProcessMonitor(
                    "upload", status, errCode,
                    totalSize = allFileSize,
                    version = if (isUseUploadSdkV2) 1 else 0,
                    sliceNum = config.sliceSize ?: (512 * 1024),
                    limitSpeed = uploadLimitSpeed.toLong(),
                    duration = System.currentTimeMillis() - stMills,
                    extra = "err_code: $errorCode",
                    socketNum = socketNum,
                    concurrentFactor = uploaderConcurrentFactor
                )

                //避免内存泄露
                if (speedObserver != null) {
                    VideoNet.mMainHandler.post {
                        postRecordProcessor?.processTask?.mUploadMaxSpeed?.removeObserver(
                            speedObserver!!
                        )
                    }
                }
                //任务被中断，按任务状态结束
                if (taskHighlightProcessStatus != null && isInterrupt) {
                    videoUploadFinish(0, files.size)
                    ob.onError(TaskProcessException(taskHighlightProcessStatus))
                } else {
                    //权限问题，直接失败
                    val postProcessError = if (errorCode == 10401L) {
                        PostProcessError.UPLOAD_TO_VCLOUD_AUTH_INVALID
                    } else if (errorCode == 10404L) {
                        PostProcessError.UPLOAD_TO_VCLOUD_TOO_FREQUENTLY
                        //上传失败
                    } else {
                        PostProcessError.UPLOAD_TO_VCLOUD_ERROR
                    }

                    // Only 10401 gets code -129999 with the library code in its message. All other
                    // codes get a bare -121003.
                    val ex = if (errorCode == 10401L) {
                        WrapperGSDKError(
                            -129999,
                            msg = "upload library error: $errorCode"
                        )
                    } else {
                        WrapperGSDKError(-121003)
                    }

                    // The mapped error's code is reported before onError. Reason code 127 is used
                    // for every non-interrupt failure.
                    videoUploadFinish(postProcessError.toCode(), files.size)
                    ob.onError(
                        PostProcessException(
                            postProcessError,
                            reasonCode = 127,
                            gsdkError = ex
                        )
                    )
                    //调试模式下打印错误码
                    if (ReplayManager.debug) {
                        Util.debugLog(errorCode.toString())
                    }
                }
            }

            // Each value is added to a running sum, which is forwarded only when it has grown by
            // more than 0.1 since the last forward. For example, inputs 0.05, 0.04 and 0.03 give
            // sums of 0.05, 0.09 and 0.12, and only 0.12 is forwarded.
            override fun onProgress(progress: Float) {
                totalProgress += progress
                if (totalProgress - lastProgress > 0.1f) {
                    progressCallBack?.onProgress(totalProgress)
                    lastProgress = totalProgress
                }
            }
        }
        Util.debugLog("call uploadVideos(), useUploadSdkV2 == $isUseUploadSdkV2")
        // Only controller construction and the V1 start run inside this try block. The V2 start
        // runs later, inside the posted block.
        try {
            val controller = UploadVideosController(
                if (isUseUploadSdkV2) UPLOAD_VIDEO_TYPE_V2 else UPLOAD_VIDEO_TYPE_V1,
                config,
                files, callback, processTask.getTaskId(), postRecordProcessor
            )
            //V2模式，支持根据网速配置限速阈值
            if (isUseUploadSdkV2) {
                // observeForever has to be called on the main thread. Registering the observer
                // before start lets a value that is already set reach the controller first.
                VideoNet.mMainHandler.post {
                    speedObserver = object : Observer<Int> {
                        override fun onChanged(maxSpeedThresh: Int) {
                            Util.debugLog("uploadVideos, uploaders setMaxUploadSpeedThresh = ${maxSpeedThresh}")
                            // Keeps the latest threshold so that later monitor events report it as
                            // limitSpeed.
                            uploadLimitSpeed = maxSpeedThresh
                            controller.setUploadSpeed(maxSpeedThresh)
                        }
                    }
                    postRecordProcessor?.processTask?.mUploadMaxSpeed?.observeForever(speedObserver!!)
                    controller.start()
                }
            } else {
                controller.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The failure monitor on this path sends resultCode 127 and no totalSize.
            processTask.debugProcessMonitor(
                "upload",
                2,
                resultCode = 127,
                version = if (isUseUploadSdkV2) 1 else 0,
                duration = System.currentTimeMillis() - stMills,
                socketNum = socketNum,
                concurrentFactor = uploaderConcurrentFactor
            )
            // Removal is scheduled only if the posted V2 block had already set the observer.
            if (speedObserver != null) {
                VideoNet.mMainHandler.post {
                    postRecordProcessor?.processTask?.mUploadMaxSpeed?.removeObserver(
                        speedObserver!!
                    )
                }
            }
            // This path does not call videoUploadFinish. The exception message is carried in the
            // WrapperGSDKError.
            ob.onError(
                PostProcessException(
                    PostProcessError.UPLOAD_TO_VCLOUD_ERROR,
                    reasonCode = 127,
                    gsdkError = WrapperGSDKError(
                        -129999,
                        msg = "start upload crash: ${e.message}"
                    )
                )
            )
        }
    }
}
