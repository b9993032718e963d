/*
 * Gson fills this mutable record of one replay video from JSON through its no-argument
 * constructor, so any key missing from the JSON leaves that field at its zero or empty default.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.google.gson.annotations.SerializedName

class ReplayVideoInfo {
    /**
     * Each property is read from the annotated JSON key, so a property can be renamed freely but
     * changing an annotation breaks parsing.
     */
    @SerializedName("video_type")
    var videoType: Int = 0 // 视频类型
    @SerializedName("aid")
    var aliasId: String = "" // 平台标识
    @SerializedName("vid")
    var vid : String = "" // 视频 id
    @SerializedName("url")
    var playUrl: String = "" // playUrl
    @SerializedName("cover")
    var coverUrl: String = "" // 封面图链接
    @SerializedName("round_id")
    var taskId: String = "" // 视频任务 id
    @SerializedName("template_extra")
    var templateExtra: String = "" // 分享到第三方需要的参数字段
    @SerializedName("video_md5")
    var md5: String = "" // 视频 md5 值
}
