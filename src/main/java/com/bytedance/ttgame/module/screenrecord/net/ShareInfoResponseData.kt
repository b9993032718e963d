/*
 * Holds share info and share id from JSON; absent keys fall back to empty strings, while explicit
 * nulls stay null.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ShareInfoResponseData(
    /**
     * shareInfo
     */
    @SerializedName("info")
    val info: String? = "",

    /**
     * shareId
     */
    @SerializedName("share_id")
    val shareId: String? = ""
)
