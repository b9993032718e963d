/*
 * Records an error from the share-info query as a query_share_info failure monitor event, carrying
 * the throwable's message; it neither rethrows nor recovers.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.Util
import io.reactivex.functions.Consumer

object QueryShareInfoErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Util.debugMonitor(
            "query_share_info",
            1,
            log = "catch error: ${Util.throwableToMsg(e)}"
        )

    }
}
