/*
 * Scales raw editor progress into a shared FloatRef and reports it, with the alias id, as a
 * success to the progress callback.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.IProgressCallback

import kotlin.jvm.internal.Ref

class VideoProgressInner(private val p: Ref.FloatRef,
                         private val aliasId: String,
                         private val callback: IProgressCallback?) : IProgressableInner {
    override fun onProgress(rate: Float) {
        if (rate == 1f) {
            p.element = 1f
        } else {
            // This amounts to setting the value to rate times 0.7, so 0.5 gives 0.35. Only exactly
            // 1 sets full progress.
            p.element += (rate * 0.7f - p.element)
        }

        callback?.onResult(WrapperGSDKError.toSuccess(), aliasId, p.element)
    }

}
