/*
 * Runs one step inside the chain and links it to the next step. intercept can first check the task
 * state, then calls handle or passes the task through. It can then record currentTaskStatus on the
 * task, and when needNext is set it continues with chain.proceed().
 */
package com.bytedance.ttgame.module.screenrecord.interceptor.base

import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

abstract class AbsProcessInterceptor<TASK : HighlightProcessTask> : IProcessInterceptor<TASK> {

    override var checkTaskStatus: Boolean = true
    override var updateTaskStatus: Boolean = true
    override var needNext: Boolean = true

    override fun intercept(chain: IProcessInterceptor.Chain<TASK>): Single<TASK> {
        val task = chain.task
        return kotlin.run {
            //内部处理状态及异常
            if (checkTaskStatus){
                if (!task.isProcessStatus()){
                    // A task that is not in a process state fails at once, so neither the status
                    // update nor any later step runs.
                    return@run Single.error(TaskProcessException(task.mTaskHighlightStatus))
                }
                if (task.needProcess(currentTaskStatus)) {
                    handle(task)
                } else {
                    Single.just(task)
                }
            }else handle(task)
        }
            .map(Function { it ->
                if (updateTaskStatus){
                    // This also runs when needProcess skipped handle.
                    task.updateTaskHighlightStatus(currentTaskStatus)
                }
                return@Function it
            })
            .run {
                if (needNext) flatMap(object: Function<TASK, SingleSource<TASK>> {

                    override fun apply(t: TASK): SingleSource<TASK> {
                        // The emitted value is ignored, and the next step gets the task held by
                        // chain.
                        return chain.proceed()
                    }

                })
                else this
            }
    }
}
