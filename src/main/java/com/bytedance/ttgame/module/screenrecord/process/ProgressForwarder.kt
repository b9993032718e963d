package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProgressableInner

/**
 * Passes every progress value through unchanged to the wrapped callback.
 */
class ProgressForwarder(private val callback: IProgressableInner) :
    IProgressableInner {
    override fun onProgress(progress: Float) {
        callback.onProgress(progress)
    }
}
