/*
 * Carries a task's highlight process status out as a thrown exception.
 */
package com.bytedance.ttgame.module.screenrecord

class TaskProcessException(val taskHighlightProcessStatus: IProcessTask.TaskHighlightProcessStatus)
    : Exception() {
}
