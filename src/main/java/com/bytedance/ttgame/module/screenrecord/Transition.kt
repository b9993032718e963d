/*
 * A transition that Gson reads from JSON: its name, the clip index it belongs to, and whether it
 * overlaps and for how long.
 */
package com.bytedance.ttgame.module.screenrecord

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Transition(
    @SerializedName("videoIndex") val videoIndex: Int,
    @SerializedName("transition") val transition: String,
    @SerializedName("isOverlap") val isOverlap: Boolean,
    @SerializedName("overlapDuration") val overlapDuration: Int,
)
