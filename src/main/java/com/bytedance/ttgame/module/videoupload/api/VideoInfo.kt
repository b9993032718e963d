/*
 * Holds a video's main and backup URLs, its metadata and a URL expiry value, mapped from
 * snake_case JSON keys by Gson.
 */
package com.bytedance.ttgame.module.videoupload.api

import com.google.gson.annotations.SerializedName

data class VideoInfo(
    @SerializedName("main_url") val mainURL: String,
    @SerializedName("backup_url") val backupURL: String,
    @SerializedName("video_meta") val metaData: VodMeta,
    @SerializedName("url_expire") val urlExpire: Int,
)
