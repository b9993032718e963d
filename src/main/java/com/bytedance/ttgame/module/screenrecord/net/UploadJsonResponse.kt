package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * The reply to cut and local/cut_info: the highlights found in the recording.
 */
@Keep
data class UploadJsonResponse(
    val code: Int,
    val message: String,
    @SerializedName("log_id")
    val logId: String,
    val data: AiBuildInfoList?
)
