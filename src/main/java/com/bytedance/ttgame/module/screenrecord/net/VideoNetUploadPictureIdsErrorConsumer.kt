/*
 * Records a failed "upload_picture_ids" event with status 1, with the caught throwable's message
 * in the logId field.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.Util

import io.reactivex.functions.Consumer

internal object VideoNetUploadPictureIdsErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        Util.debugMonitor(
            "upload_picture_ids",
            1,
            logId = "catch error: ${Util.throwableToMsg(e)}"
        )
    }
}
