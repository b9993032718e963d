/*
 * Runs an image-list upload as an RxJava Single that emits a map from file path to uploaded key,
 * or fails with an exception. On subscribe it sums the byte sizes of the given paths and records
 * the upload start on the task's tracker. It then starts FileUploadController with a callback.
 * Progress goes straight to the progress listener. Success, error and interruption each record an
 * end event with the summed size before they finish the Single, so the start event always comes
 * before any end event.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.uploader.FileUploadController
import com.bytedance.ttgame.module.screenrecord.uploader.UploadCallback

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

import java.io.File

internal class PictureUploadSubscribe(
    private val files: List<String>,
    private val processTask: HighlightProcessTask,
    private val progressCallBack: IProgressableInner,
    private val pictureUploadConfig: PictureUploadConfigResponseData
) :
    SingleOnSubscribe<Map<String, String>> {
    @Throws(Exception::class)
    override fun subscribe(emitter: SingleEmitter<Map<String, String>>) {
        // Each path is mapped to its byte size. File.length() gives 0 for a missing file, and any
        // thrown exception is also counted as 0, so one bad path does not stop the upload.
        val fileSizeList = files.map {
            try {
                val file = File(it)
                file.length()
            } catch (e: Exception) {
                e.printStackTrace()
                0L
            }
        }
        // The total is sent with every end event. For example, files of 100 and 250 bytes give
        // 350.
        val totalSize = fileSizeList.sum()
        processTask.mProcessTracker.uploadStart()
        // The controller is built and started in one expression, and the map it passes to
        // onSuccess is emitted unchanged.
        FileUploadController(files, processTask, object : UploadCallback {
            override fun onProgress(progress: Float) {
                progressCallBack.onProgress(progress)
            }

            override fun onSuccess(filePath2TosKeyMap: HashMap<String, String>) {
                processTask.mProcessTracker.uploadPictureEnd(
                    0,
                    totalSize,
                    ScreenRecordSettings.isUsePictureUploadSdkV2()
                )
                emitter.onSuccess(filePath2TosKeyMap)
            }

            // The controller's code and message are wrapped in one WrapperGSDKError. The tracker
            // and the subscriber's PostProcessException both carry this same object.
            override fun onError(errorCode: Long, errorMsg: String) {
                val e =
                    WrapperGSDKError(-121003, msg = "errorCode: $errorCode, errorMsg: $errorMsg")
                processTask.mProcessTracker.uploadPictureEnd(
                    137,
                    totalSize,
                    ScreenRecordSettings.isUsePictureUploadSdkV2(),
                    e
                )
                emitter.onError(
                    PostProcessException(
                        reasonCode = 137,
                        gsdkError = e
                    )
                )
            }

            // An interruption fails the Single with the task's current highlight status, not with
            // an upload error.
            override fun onInterrupt() {
                processTask.mProcessTracker.uploadPictureEnd(
                    115,
                    totalSize,
                    ScreenRecordSettings.isUsePictureUploadSdkV2(),
                    WrapperGSDKError(-120002)
                )
                emitter.onError(TaskProcessException(processTask.mTaskHighlightStatus))
            }
        }).startUploadImageList(pictureUploadConfig)
    }
}
