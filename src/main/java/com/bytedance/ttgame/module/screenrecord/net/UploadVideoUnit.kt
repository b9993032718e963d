package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * One uploaded clip as fragments names it in video_infos: its vid, the cut it came from, that
 * cut's priority and the time (µs) of the clip's first key frame.
 */
@Keep
data class UploadVideoUnit(
    @SerializedName("vid")
    val vid: String,
    @SerializedName("unique_name")
    val uniqueName: String,
    @SerializedName("priority")
    val priority: Int,
    @SerializedName("first_key_frame_ts")
    val firstKeyFrameTs: Long
)
