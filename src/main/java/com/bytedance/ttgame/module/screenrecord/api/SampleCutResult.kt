package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

/**
 * 录屏地图截图的结果，提取视频关键帧
 *
 */
public data class SampleCutResult(
    val gsdkError: GSDKError = GSDKError(0, "success"),
    var mergedVideoPath: String = "" // 视频关键帧的路径
)
