/*
 * Receives a task's post-process result and progress and hands them to the main thread through
 * mMainHandler. The result updates the task's status and stored result before the post. Progress
 * is forwarded only while the task is in PROCESS or SUCCESS.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.GPM
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.WrapperCallback
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult

class StartProcessCallback(
    private val processTask: HighlightProcessTask,
    val callback: PostProcessCallback
) : WrapperCallback {
    override fun onResult(data: Any, status: IProcessTask.TaskStatus?) {
        // data must be a PostProcessResult, or the cast throws ClassCastException.
        val result = data as PostProcessResult
        if (!result.gsdkError.isSuccess) {
            GPM.gpmQualityCollect("gpm_collect_gsdk_replay_process", 1)
        }
        // An explicit status takes precedence; otherwise the status is derived from the error.
        processTask.mTaskStatus = status ?: processTask.errorCode2TaskStatus(
            result.gsdkError
        )
        processTask.mPostProcessResult = result
        processTask.mMainHandler.post(OnResultRunnable(this, result))
    }

    override fun onProgress(progress: Float) {
        if (processTask.mTaskStatus == IProcessTask.TaskStatus.PROCESS || processTask.mTaskStatus == IProcessTask.TaskStatus.SUCCESS) {
            processTask.mMainHandler.post(OnProgressRunnable(this, progress))
        }
    }
}
