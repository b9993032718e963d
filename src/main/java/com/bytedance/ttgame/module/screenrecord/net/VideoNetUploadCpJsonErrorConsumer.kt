/*
 * Logs a failed "check" step with result code 70 on the process task when the CP JSON upload
 * request errors. Elapsed time is measured from the parent mapper's start time.
 */
package com.bytedance.ttgame.module.screenrecord.net

import io.reactivex.functions.Consumer

internal class VideoNetUploadCpJsonErrorConsumer(
    private val parent: VideoNetUploadCpJsonMapper
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        parent.processTask?.let {
            val now = System.currentTimeMillis()
            it.debugProcessMonitor(
                event = "check",
                status = 2,
                resultCode = 70,
                duration = now - parent.stMills,
                extra = e.message.toString()
            )
        }
    }
}
