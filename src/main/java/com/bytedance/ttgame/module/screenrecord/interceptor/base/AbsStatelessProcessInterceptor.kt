/*
 * Base for steps that ignore task status: handle always runs and the task's status is never
 * updated. Its progress slice is empty, starting and ending at 0.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor.base

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

/**
 * 有些流程不关注task处理状态变化
 */
abstract class AbsStatelessProcessInterceptor<TASK : HighlightProcessTask> : AbsProcessInterceptor<TASK>() {

    override var checkTaskStatus: Boolean = false
    override var updateTaskStatus: Boolean = false
    override var currentTaskStatus = IProcessTask.TaskHighlightProcessStatus.IDLE
    override var chainProgress= ChainProgress(
        startProgress = 0F,
        progressFactor = 0F
    )
}
