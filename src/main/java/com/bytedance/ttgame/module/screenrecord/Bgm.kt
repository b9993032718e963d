/*
 * Holds, for Gson, where one background music track plays: from a start video index and time to an
 * end index and time, with music and original volumes.
 */
package com.bytedance.ttgame.module.screenrecord

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class Bgm(
    @SerializedName("bgmName") val name: String,
    @SerializedName("startVideoIndex") val startVideoIndex: Int,
    @SerializedName("startTime") val startTime: Int,
    @SerializedName("endVideoIndex") val endVideoIndex: Int,
    @SerializedName("endTime") val endTime: Int,
    @SerializedName("bgmVolume") val bgmVolume: Int,
    @SerializedName("originVideoVolume") val originVideoVolume: Int
)
