/*
 * Describes a video's technical properties as Gson reads them from JSON.
 */
package com.bytedance.ttgame.module.videoupload.api

import com.google.gson.annotations.SerializedName

data class VodMeta(
    @SerializedName("height") val height: Int,
    @SerializedName("width") val width: Int,
    @SerializedName("format") val format: String,
    @SerializedName("duration") val duration: Double,
    @SerializedName("size") val size: Int,
    @SerializedName("bitrate") val bitRate: Int,
    @SerializedName("definition") val resolution: String,
    @SerializedName("codec_type") val codec: String,
)
