/*
 * Gson target for one page of a video list response, with paging counters and a balance.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so omitted keys keep them; videoList and hasMore may stay null.
 */
data class ResponseData(
    val balance: Int = 0,
    @SerializedName("video_list")
    val videoList: List<VideoInfo>? = null,
    @SerializedName("current_page")
    val currentPage: Int = 0,
    @SerializedName("total_page_count")
    val totalPageCount: Int = 0,
    @SerializedName("total_video_count")
    val totalVideoCount: Int = 0,
    @SerializedName("has_more")
    val hasMore: Boolean? = null
)
