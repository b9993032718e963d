/*
 * Holds a nullable list of replay video entries read from the JSON "videos" key; it defaults to
 * null.
 */
package com.bytedance.ttgame.module.screenrecord.net.model

import androidx.annotation.Keep
import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo
import com.google.gson.annotations.SerializedName

@Keep
data class FetchVideoInfoListWithAliasIdsData(
    @SerializedName("videos")
    val videoList: List<ReplayVideoInfo>? = null
)
