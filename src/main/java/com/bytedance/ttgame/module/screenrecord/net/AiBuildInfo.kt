/*
 * Holds one named time segment that Gson fills from the JSON keys given in each SerializedName.
 * The defaults let absent fields come out as empty strings or zero times.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AiBuildInfo(

        @SerializedName("unique_name")
        val name: String = "",

        @SerializedName("st_time")
        val startTm: Float = 0F,

        @SerializedName("ed_time")
        val endTm: Float = 0F,

        @SerializedName("highlight_name")
        val highlightName: String = "",

        @SerializedName("alias_id")
        val aliasId: String = ""
)
