/*
 * For a highlight task, reads the pending query id stored under the task id and asks the task's
 * video client to query the processed videos. The query's own progress is mapped into this step's
 * progress range, and that range is chosen by the task's cut mode. On success the stored id is
 * removed, the result list is saved on the task, and the task is emitted. The work inside the
 * Single runs only when it is subscribed, and it reads the range that handle stored in
 * chainProgress.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor

import android.annotation.SuppressLint

import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.interceptor.base.AbsProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.ChainProgress
import com.bytedance.ttgame.module.screenrecord.process.RecordProcessService
import com.bytedance.ttgame.module.screenrecord.task.ActivityProgressFactor
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.task.PictureProgressFactor

import io.reactivex.Single
import io.reactivex.SingleEmitter

class LooperQueryInterceptor<TASK : HighlightProcessTask> : AbsProcessInterceptor<TASK>() {

    override var needNext: Boolean = false

    override var chainProgress: ChainProgress =
        sPictureChainProgress

    override var currentTaskStatus: IProcessTask.TaskHighlightProcessStatus =
        IProcessTask.TaskHighlightProcessStatus.LOOP_QUERY

    companion object {
        /**
         * Both ranges are built once from the progress factor enums and shared by every instance.
         */
        val sPictureChainProgress =
            ChainProgress(
                PictureProgressFactor.LOOP_QUERY.toStartProgress(),
                PictureProgressFactor.LOOP_QUERY.toProgressFactor()
            )

        val sActivityChainProgress =
            ChainProgress(
                ActivityProgressFactor.LOOP_QUERY.toStartProgress(),
                ActivityProgressFactor.LOOP_QUERY.toProgressFactor()
            )
    }

    @SuppressLint("CheckResult")
    override fun handle(task: TASK): Single<TASK> {
        // Any cut mode other than ACTIVITY falls back to the picture range.
        val startProgress = task.mCutMode.let {
            when (it) {
                CutMode.PICTURE -> sPictureChainProgress
                CutMode.ACTIVITY -> sActivityChainProgress
                else -> sPictureChainProgress
            }
        }

        // The range is stored on the instance because the progress callback and the success branch
        // read it later.
        this.chainProgress = startProgress

        return Single.create { emitter: SingleEmitter<TASK> ->
            val context = RecordProcessService.mAppContext!!
            // Progress moves to the start of the range before any query runs, so it has already
            // moved even if the step then fails.
            task.alignProgress(chainProgress.startProgress)
            val queryId = HighlightManager.fetchPendingHighlightQueryId(context, task.mTaskId)
            // A missing id fails the step with a PostProcessException, and no network call is
            // made.
            if (queryId.isNullOrEmpty()) {
                emitter.onError(
                    PostProcessException(
                        gsdkError =
                        WrapperGSDKError.toOther("LooperQueryInterceptor but queryId is NullOrEmpty !")
                    )
                )
                return@create
            }

            // The returned subscription is not kept, which is why the CheckResult lint warning is
            // suppressed.
            task.mVideoNet
                .queryProcessedVideos(queryId, task, object : IProgressableInner {
                    override fun onProgress(progress: Float) {
                        // 按本环节的进度区间对齐查询进度
                        task.alignChainProgress(chainProgress, progress)
                    }
                })
                .subscribe(
                    { resp ->
                        HighlightManager.removePendingHighlightQueryIdMap(
                            context,
                            mutableListOf(queryId)
                        )
                        // Progress is set to the end of the range whatever the query last
                        // reported.
                        task.alignProgress(chainProgress.endProgress)
                        task.mDownloadedVideoList = resp
                        emitter.onSuccess(task)
                    },
                    {
                        // Query errors pass through unchanged, and the pending id is left stored.
                        emitter.onError(it)
                    }
                )
        }
    }
}
