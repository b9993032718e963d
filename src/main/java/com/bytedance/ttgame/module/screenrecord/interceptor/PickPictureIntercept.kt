/*
 * Runs the picture-matching step of a highlight-processing chain: it reports this step's start
 * progress, then either reuses a pick result already stored on the task or fetches one through the
 * task's network object on the IO scheduler. A matched result moves progress to the step's end and
 * emits the task. An unmatched result fails with a PostProcessException wrapping error code
 * -121001. Network errors are passed through unchanged.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor

import android.annotation.SuppressLint
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.interceptor.base.AbsProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.ChainProgress
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.task.PictureProgressFactor
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class PickPictureIntercept<TASK : HighlightProcessTask> : AbsProcessInterceptor<TASK>() {

    /**
     * Status and progress window are overridden from the base interceptor so this step reports
     * HAS_PICTURE and spans the PICK slice of progress.
     */
    override var currentTaskStatus = IProcessTask.TaskHighlightProcessStatus.HAS_PICTURE

    override var chainProgress =
        ChainProgress(PictureProgressFactor.PICK.toStartProgress(), PictureProgressFactor.PICK.toProgressFactor())

    @SuppressLint("CheckResult")
    override fun handle(task: TASK): Single<TASK> = Single.create<TASK> { emitter ->

        // 1. 告诉上层开始处理
        task.alignProgress(chainProgress.startProgress)

        // A stored response lets a rerun skip the network call, but an unmatched stored response
        // fails again without refetching.
        val mPickPictureResponse = task.mPickPictureResponse
        if (mPickPictureResponse != null) {
            if (mPickPictureResponse.matchSuccess) {
                task.alignProgress(chainProgress.endProgress)
                emitter.onSuccess(task)
            } else {
                emitter.onError(PostProcessException(gsdkError = WrapperGSDKError(-121001)))
            }
        } else {
            // The inner subscription's Disposable is not kept or linked to the emitter.
            task.mVideoNet
                .pickPictures(task)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    // The response is stored before the match check, so even a failed match is
                    // cached and later runs take the branch above.
                    task.mPickPictureResponse = it
                    task.alignProgress(chainProgress.endProgress)
                    // Progress was already set to the end value here, so a failed match still
                    // reports the step as finished before erroring.
                    if (!it.matchSuccess)
                        emitter.onError(PostProcessException(gsdkError = WrapperGSDKError(-121001)))
                    else emitter.onSuccess(task)
                }, {
                    emitter.onError(it)
                })
        }
    }
}
