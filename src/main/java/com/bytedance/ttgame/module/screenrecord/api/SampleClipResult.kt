package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

/**
 * 提取标志桢的结果
 *
 */
public data class SampleClipResult(
    val gsdkError: GSDKError = GSDKError(0, "success"),
    var clipList: List<String> = ArrayList()
)
