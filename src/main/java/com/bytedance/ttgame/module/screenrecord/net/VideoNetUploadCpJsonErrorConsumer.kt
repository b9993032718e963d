package com.bytedance.ttgame.module.screenrecord.net

import io.reactivex.functions.Consumer

internal class VideoNetUploadCpJsonErrorConsumer(
    private val parent: VideoNetUploadCpJsonMapper
) : Consumer<Throwable> {

    /**
     * Logs the elapsed time with error code 70; the error is not swallowed.
     */
    override fun accept(e: Throwable) {
        parent.processTask?.let {
            val now = System.currentTimeMillis()
            it.debugProcessMonitor(
                winId = "check",
                status = 2,
                errorCode = 70,
                costTime = now - parent.stMills,
                logId = e.message.toString()
            )
        }
    }
}
