/*
 * Chain that ends processing: proceed emits the held task without calling any interceptor.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor.base

import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.Single

open class BaseChain<TASK : HighlightProcessTask>(
    override var task: TASK,
) : IProcessInterceptor.Chain<TASK> {

    override fun proceed(): Single<TASK> {
        return Single.just(task)
    }

}
