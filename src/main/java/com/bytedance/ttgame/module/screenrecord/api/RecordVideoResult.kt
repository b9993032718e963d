/*
 * Pairs a recorded video's id and path with an error, which defaults to code 0.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

data class RecordVideoResult(
    val id: String,
    val videoPath: String,
    val gsdkError: GSDKError = GSDKError(0, "success")
)
