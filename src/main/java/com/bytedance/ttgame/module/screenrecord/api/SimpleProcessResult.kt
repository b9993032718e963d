/*
 * Processing outcome: a GSDKError, defaulting to code 0 "success", plus the exported video path.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

data class SimpleProcessResult(
    val gsdkError: GSDKError = GSDKError(0, "success"),

    // 导出生成视频的地址
    var resultPath: String,
)
