/*
 * Records a failed "upload_activity_info" event with status 1, using the caught throwable's
 * message in place of a logId.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.Util

import io.reactivex.functions.Consumer

internal object VideoNetUploadActivityInfoErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        Util.debugMonitor(
            "upload_activity_info",
            1,
            logId = "catch error: ${Util.throwableToMsg(e)}"
        )
    }
}
