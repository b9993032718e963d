/*
 * Response envelope for the paged video list; code defaults to -1, and the log id is read from
 * "log_id".
 */
package com.bytedance.ttgame.module.screenrecord.net.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FetchOtherVideoInfoListResponse(
    var code: Int = -1,

    var message: String = "",

    @SerializedName("log_id")
    val logId: String = "",

    var data: FetchOtherVideoInfoListData? = null
)
