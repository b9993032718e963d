package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

/**
 * 录屏下载状态
 */
data class VideoStatusInfo(
    val aliasId: String,
    var status: Int = 0,
    var progress: Float = 0f,
    var coverUrl: String = "",
    val url: String? = "",
    val filePath: String? = "",
    var gsdkError: GSDKError = GSDKError(0, ""),
    var downloadedSize: Long = 0,
    val totalSize: Long = 0
)
