/*
 * Uploads the picked pictures of a highlight task as one step of the interceptor chain. handle
 * fetches an upload config, checks that every picked picture has an existing local file, then
 * uploads the mapped file paths with that config and stores the returned map on the task. The work
 * runs on the io scheduler. Progress moves from the start to the end of chainProgress, and upload
 * callbacks are scaled into that slice.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor

import android.annotation.SuppressLint

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.interceptor.base.AbsProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.ChainProgress
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.task.PictureProgressFactor

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.File

class UploadPictureListInterceptor<TASK : HighlightProcessTask> : AbsProcessInterceptor<TASK>() {

    /**
     * AbsProcessInterceptor passes this to needProcess to decide whether this step runs, then
     * writes it to the task after the step.
     */
    override var currentTaskStatus = IProcessTask.TaskHighlightProcessStatus.UPLOAD_PICTURES

    override var chainProgress = ChainProgress(
        startProgress = PictureProgressFactor.UPLOAD.toStartProgress(),
        progressFactor = PictureProgressFactor.UPLOAD.toProgressFactor()
    )

    @SuppressLint("CheckResult")
    override fun handle(task: TASK): Single<TASK> {
        return Single.create<TASK> { emitter ->
            task.alignProgress(chainProgress.startProgress)
            // Subscribing on io moves the fetch off the caller's thread, and observeOn keeps the
            // check and the upload on io too.
            task.mVideoNet.fetchPictureUploadConfig(task)
                // 1. 获取上传配置
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                // 2. 上传图片
                .flatMap {
                    // 检查文件是否都已经存在
                    task.mPickPictureResponse?.pickedList?.forEach {
                        val filePath = task.mProcessConfig.picturePathMap?.get(it.picName)
                        // A name missing from picturePathMap, a name mapped to an empty path, or a
                        // path to a missing file aborts the upload. The throw inside flatMap
                        // becomes an error and reaches emitter.onError.
                        if (filePath.isNullOrEmpty() || !File(filePath).exists()) {
                            throw PostProcessException(
                                reasonCode = 141,
                                gsdkError = WrapperGSDKError(
                                    //通过文件列表不存在对应文件
                                    code = -129999,
                                    extraErrorCode = -1013
                                )
                            )
                        }
                    }
                    // If mPickPictureResponse is null, the check above is skipped and !! throws
                    // here, which also ends as an error.
                    task.mVideoNet.uploadPictures(
                        task.mPickPictureResponse!!.toPictureNameList().map {
                            task.mProcessConfig.picturePathMap?.get(it) ?: ""
                        }, it, task,
                        object : IProgressableInner {
                            override fun onProgress(progress: Float) {
                                task.alignChainProgress(chainProgress, progress)
                            }
                        }
                    )
                }
                // 3. 返回上传结果
                .subscribe({
                    task.mPicturePath2TosKeyMap = it
                    task.alignProgress(chainProgress.endProgress)
                    emitter.onSuccess(task)
                }, {
                    emitter.onError(it)
                })

        }
    }

}
