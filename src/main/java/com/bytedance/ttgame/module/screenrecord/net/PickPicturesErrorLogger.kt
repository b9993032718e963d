/*
 * Reports a Throwable it receives to Util.debugMonitor under "check_picture" with status 1, as
 * text from Util.throwableToMsg.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.Util
import io.reactivex.functions.Consumer

internal object PickPicturesErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Util.debugMonitor("check_picture", 1, msg = "catch error: ${Util.throwableToMsg(e)}")
    }
}
