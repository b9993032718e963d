/*
 * Completes the Single in PictureProcessTask.callProcess with the task's downloaded video list
 * once the interceptor chain succeeds.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.DownloadedVideo

import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer

class ProcessSuccessConsumer(
    private val emitter: SingleEmitter<List<DownloadedVideo>>,
) : Consumer<HighlightProcessTask> {
    override fun accept(t: HighlightProcessTask) {
        emitter.onSuccess(t.mDownloadedVideoList!!)
    }
}
