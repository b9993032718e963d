/*
 * Sticker result: an error defaulting to code 0 "success", plus the output file path.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

data class SampleStickerResult (
    val gsdkError: GSDKError = GSDKError(0, "success"),
    // 文件路径
    var resultPath: String
)
