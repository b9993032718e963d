/*
 * Walks interceptorList by index. Each proceed call runs the interceptor at index and hands it a
 * new chain positioned at index + 1 that carries the same task.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor.base

import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.Single

class RealProcessInterceptorChain<TASK : HighlightProcessTask>(
    private var interceptorList: List<IProcessInterceptor<TASK>>,
    private val index: Int,
    override var task: TASK,
) : BaseChain<TASK>(task) {

    private var calls = 0

    override fun proceed(): Single<TASK> {
        // Moving past the end yields PostProcessException. With AbsProcessInterceptor steps, the
        // last step reached must have needNext set to false, or the chain ends in this error.
        if (index >= interceptorList.size) {
            return Single.error(
                PostProcessException(
                    msg = "index: $index, interceptorList.size: ${interceptorList.size}",
                )
            )
        }
        calls++

        val chain = RealProcessInterceptorChain(
            interceptorList, index + 1, task = task
        )

        val interceptor = interceptorList[index]

        return interceptor.intercept(chain)
    }
}
