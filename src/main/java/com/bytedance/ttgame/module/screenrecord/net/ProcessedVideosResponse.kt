package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 视频特效处理返回值数据
 */
@Keep
data class ProcessedVideosResponse(
    val code: Int,
    val message: String,

    /**
     * log id
     */
    @SerializedName("log_id")
    val logId: String,
    val data: ProcessedVideosData?
)
