/*
 * Forwards creative-video progress to the outer processor, scaled by the outer step's
 * progressPercent share.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProgressableInner

internal class CreativeProgressCallback(private val outer: PostRecordProcessorGenerateCreativeVideo1) : IProgressableInner {
    override fun onProgress(progress: Float) {
        // Exactly 1f goes to appendProgress and any other value to addProgress; 0.5 with
        // progressPercent 0.4 passes 0.2.
        if (progress == 1f) {
            outer.processor.appendProgress(outer.callback, progress * outer.progressPercent)
        } else {
            outer.processor.addProgress(outer.callback, progress * outer.progressPercent)
        }
    }
}
