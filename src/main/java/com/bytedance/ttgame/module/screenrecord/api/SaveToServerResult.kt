/*
 * Upload outcome: an error defaulting to code 0 "success", plus the task id.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

data class SaveToServerResult(
    val gsdkError: GSDKError = GSDKError(0, "success"),
    // 上传任务id
    var taskId: String = ""
)
