/*
 * Adapts the inner progress interface to the public IProgressable. It forwards each value and
 * drops it when no inner callback is set.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.api.IProgressable

class ProgressCallbackAdapter(
    private val callback: IProgressableInner?
) :IProgressable {

    override fun onProgress(progress: Float) {
        callback?.onProgress(progress)
    }
}
