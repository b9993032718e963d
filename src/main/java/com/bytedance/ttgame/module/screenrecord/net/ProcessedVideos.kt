/*
 * Describes one video entry in a processing result, built by Gson from JSON whose snake_case keys
 * are mapped through @SerializedName, while vid, aid and url are matched by their own names.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep()
data class ProcessedVideos(
    @SerializedName("ret_code")
    val retCode: Int,

    /**
     * video-id
     */
    val vid: String,

    /**
     *  是该视频的作者相关的一个id
     */
    val aid: String,

    @SerializedName("share_id")
    val shareId: String,

    val url: String,

    /**
     * qc_video_id
     */
    @SerializedName("round_id")
    val roundId: String,

    /**
     * 视频类型	Number	0: mp4
     */
    @SerializedName("video_type")
    val type: Int,

    /**
     * 视频封面，如果请求的时候指定了Snapshot参数时才会有效
     */
    @SerializedName("cover")
    val coverUrl: String,

    /**
     * 此视频分发进度，仅在转码中才有，0～1
     */
    @SerializedName("progress")
    val progress: Float,

    /**
     * 此视频分享的模板以及渲染信息，和请求中的extra一致
     */
    @SerializedName("template_extra")
    val templateExtra: String,

    /**
     * 视频的MD5，只有转码完成后才会有
     */
    @SerializedName("video_md5")
    val md5: String
)
