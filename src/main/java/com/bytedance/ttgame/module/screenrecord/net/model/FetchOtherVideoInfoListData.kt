/*
 * Holds one page of replay video entries parsed from JSON. pageToken and hasMore describe paging,
 * and every field has a default.
 */
package com.bytedance.ttgame.module.screenrecord.net.model

import androidx.annotation.Keep
import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo
import com.google.gson.annotations.SerializedName

@Keep
data class FetchOtherVideoInfoListData(
    @SerializedName("page_token")
    val pageToken: String? = "",
    @SerializedName("has_more")
    val hasMore: Boolean = false,
    @SerializedName("videos")
    val videoList: List<ReplayVideoInfo>? = null

)
