/*
 * Uploads the task's highlight activity info through its network object. It then records the
 * emitted value against the task id in HighlightManager's pending map, moves progress to this
 * step's end, and passes the task on. It declares status UPLOAD_ACTIVITY_INFO with status checking
 * on and status updating off, flags that are read by the base interceptor.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor

import android.annotation.SuppressLint
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.interceptor.base.AbsProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.ChainProgress
import com.bytedance.ttgame.module.screenrecord.process.RecordProcessService
import com.bytedance.ttgame.module.screenrecord.task.ActivityProgressFactor
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import io.reactivex.Single

class UploadActivityInfoInterceptor<TASK : HighlightProcessTask>() : AbsProcessInterceptor<TASK>() {

    override var updateTaskStatus: Boolean = false
    override var checkTaskStatus: Boolean = true

    override var currentTaskStatus = IProcessTask.TaskHighlightProcessStatus.UPLOAD_ACTIVITY_INFO

    override var chainProgress =
        ChainProgress(ActivityProgressFactor.UPLOAD.toStartProgress(), ActivityProgressFactor.UPLOAD.toProgressFactor())

    @SuppressLint("CheckResult")
    override fun handle(task: TASK): Single<TASK> {

        // 1. 告诉上层开始处理
        task.alignProgress(chainProgress.startProgress)

        // 2. 上传精彩时刻信息
        return task.mVideoNet.uploadActivityInfo(task)
            .map {
                // If RecordProcessService.mAppContext is null, the !! throws inside map and the
                // returned Single fails; the map holds one entry, from the upload result to this
                // task's id.
                HighlightManager.addPendingHighlightQueryIdMap(
                    RecordProcessService.mAppContext!!,
                    mutableMapOf(Pair(it, task.mTaskId))
                )
                // Progress advances only after the map entry is added, so a failure there leaves
                // progress at the start value.
                task.alignProgress(chainProgress.endProgress)
                task
            }
    }
}
