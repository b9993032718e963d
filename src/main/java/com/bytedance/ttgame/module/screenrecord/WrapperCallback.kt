/*
 * Receives a task's progress values and its final result with optional status.
 */
package com.bytedance.ttgame.module.screenrecord

interface WrapperCallback {
    fun onProgress(progress: Float)
    fun onResult(result: Any, taskStatus: IProcessTask.TaskStatus? = null)
}
