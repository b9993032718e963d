/*
 * An interceptor step that calls HighlightManager.executeNextHighlightTask and then passes the
 * same task on, unchanged, to the rest of the chain.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor

import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.interceptor.base.AbsStatelessProcessInterceptor
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.Single

class ExecuteNextTaskInterceptor : AbsStatelessProcessInterceptor<HighlightProcessTask>() {

    override fun handle(task: HighlightProcessTask): Single<HighlightProcessTask> {
        HighlightManager.executeNextHighlightTask()
        // The task is emitted at once, and this step adds no error path of its own.
        return Single.just(task)
    }
}
