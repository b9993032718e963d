/*
 * Describes one sticker as Gson reads it from JSON: its type, an image name or a text with colour
 * and font size, an anchor, and the span it covers, which runs from a start clip index and time to
 * an end clip index and time.
 */
package com.bytedance.ttgame.module.screenrecord

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Sticker(
    @SerializedName("stickerType") val type: Int,
    @SerializedName("picName") val picName: String?,
    @SerializedName("textContent") val textContent: String?,
    @SerializedName("textColor") val textColor: FloatArray?,
    @SerializedName("textFontSize") val fontSize: Int?,
    @SerializedName("startVideoIndex") val startVideoIndex: Int,
    @SerializedName("startTime") val startTime: Int,
    @SerializedName("endVideoIndex") val endVideoIndex: Int,
    @SerializedName("endTime") val endTime: Int,
    @SerializedName("anchor") val anchor: Int,
    @SerializedName("anchorPoint") val anchorPorint: IntArray
)
