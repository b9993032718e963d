/*
 * Runnable that delivers one fixed PostProcessResult to the wrapper's callback each time it runs.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult

class OnResultRunnable(
    private val wrapper: StartProcessCallback,
    private val postProcessResult: PostProcessResult
) : Runnable {
    override fun run() {
        wrapper.callback.onResult(postProcessResult)
    }
}
