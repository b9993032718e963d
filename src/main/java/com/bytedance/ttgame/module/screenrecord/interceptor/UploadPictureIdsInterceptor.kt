/*
 * Sends the task's picture ids through its network object and, on success, stores the emitted
 * value keyed to the task id in HighlightManager's pending map, then emits the same task. Unlike
 * the other steps it extends the stateless base and reports no progress.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor

import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.interceptor.base.AbsStatelessProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.process.RecordProcessService
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import io.reactivex.Single
import org.json.JSONException

class UploadPictureIdsInterceptor<TASK : HighlightProcessTask> : AbsStatelessProcessInterceptor<TASK>() {

    override var updateTaskStatus: Boolean = false

    override var currentTaskStatus: IProcessTask.TaskHighlightProcessStatus = IProcessTask.TaskHighlightProcessStatus.NOTIFY_SERVER_PROCESS_VIDEOS

    override var checkTaskStatus: Boolean = true

    @Throws(JSONException::class)
    override fun handle(task: TASK): Single<TASK> {
        return task.mVideoNet.uploadPictureIds(task)
            .map {
                // A null mAppContext makes the !! throw inside map, which turns into an error of
                // the returned Single.
                HighlightManager.addPendingHighlightQueryIdMap(
                    RecordProcessService.mAppContext!!,
                    mutableMapOf(Pair(it, task.mTaskId))
                )
                task
            }
    }
}
