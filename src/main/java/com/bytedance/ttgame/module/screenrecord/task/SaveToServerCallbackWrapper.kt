/*
 * Decorates a SaveToServerCallback so each final result is reported to the debug monitor under
 * "save_to_server" before being forwarded; progress passes straight through.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerResult

class SaveToServerCallbackWrapper(
    private val saveToServerCallback: SaveToServerCallback
) : SaveToServerCallback {
    override fun onResult(result: SaveToServerResult) {
        if (result.gsdkError.isSuccess) {
            Util.debugMonitor("save_to_server", 0)
        } else {
            // Failures log status 1 with the error text and code; successes log status 0 only.
            Util.debugMonitor(
                "save_to_server", 1, result.gsdkError.toString(), null,
                result.gsdkError.code
            )
        }
        saveToServerCallback.onResult(result)
    }

    override fun onProgress(progress: Float) {
        saveToServerCallback.onProgress(progress)
    }
}
