/*
 * Logs a failure from the picture interceptor chain and forwards it as the error of the Single
 * created in PictureProcessTask.callProcess.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.Util

import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer

class ProcessErrorConsumer(
    private val emitter: SingleEmitter<List<DownloadedVideo>>
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Util.debugLog("PictureProcessTask process error: ", t)
        emitter.onError(t)
    }
}
