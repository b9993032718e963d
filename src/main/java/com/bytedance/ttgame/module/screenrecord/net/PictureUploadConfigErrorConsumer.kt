/*
 * Records an error from the picture upload config request as a picture_config failure monitor
 * event, carrying the throwable's message; it neither rethrows nor recovers.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.Util
import io.reactivex.functions.Consumer

object PictureUploadConfigErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Util.debugMonitor(
            "picture_config",
            1,
            log = "catch error: ${Util.throwableToMsg(e)}"
        )

    }
}
