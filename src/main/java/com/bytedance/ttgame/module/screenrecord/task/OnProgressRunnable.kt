/*
 * Runnable that forwards one progress value to the wrapper's callback when run.
 */
package com.bytedance.ttgame.module.screenrecord.task

class OnProgressRunnable(
    private val wrapper: StartProcessCallback,
    private val progress: Float
) : Runnable {
    override fun run() {
        wrapper.callback.onProgress(progress)
    }
}
