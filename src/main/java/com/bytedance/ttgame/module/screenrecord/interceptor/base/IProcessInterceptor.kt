/*
 * Contract for processing steps and the chain that links them. intercept wraps handle using the
 * three flags, and Chain.proceed runs the next step on the chain's task.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor.base

import com.bytedance.ttgame.module.screenrecord.IProcessTask

import io.reactivex.Single

interface IProcessInterceptor<TASK> {

    var currentTaskStatus: IProcessTask.TaskHighlightProcessStatus

    var chainProgress: ChainProgress

    var checkTaskStatus: Boolean

    var updateTaskStatus: Boolean

    var needNext: Boolean

    fun intercept(chain: Chain<TASK>): Single<TASK>

    fun handle(task: TASK): Single<TASK>

    interface Chain<TASK> {

        var task: TASK

        fun proceed(): Single<TASK>
    }


}
