/*
 * Wraps the list of per-video results, which Gson reads from the trans_ret key.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProcessedVideosData(
    /**
     * 处理结果信息
     */
    @SerializedName("trans_ret")
    val videos: List<ProcessedVideos>
)
