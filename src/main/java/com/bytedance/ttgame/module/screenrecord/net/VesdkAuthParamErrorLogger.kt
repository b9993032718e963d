/*
 * Reports a Throwable to Util.debugMonitor under "get_vesdk_auth_param" with status 1, embedding
 * its toString in the text.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.Util
import io.reactivex.functions.Consumer

internal object VesdkAuthParamErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        Util.debugMonitor("get_vesdk_auth_param", 1, "response: $e")
    }
}
