/*
 * Turns an async status response into a stream. A code of 0 records a success monitor event and
 * emits the response message as the single item. Any other code records a failure event that logs
 * the whole response, then emits a PostProcessException instead.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object AsyncLocalEditorStatusMapper :
    Function<AsyncStatusResponse, ObservableSource<out String>> {
    override fun apply(it: AsyncStatusResponse): ObservableSource<out String> {
        return if (it.code == 0) {
            Util.debugMonitor("async_status", 0)
            Observable.just(it.message)
        } else {
            Util.debugMonitor(
                "async_status",
                1,
                log = "response: $it"
            )
            // Reason code 119 marks this stage, and the server's code, message and logId are
            // folded into the GSDK error so callers get the server's own failure details.
            Observable.error(
                PostProcessException(
                    error = PostProcessError.OTHER_ERROR,
                    reasonCode = 119,
                    gsdkError = NetCommonError.toGSDKError(it.code, it.message, it.logId)
                )
            )
        }
    }
}
