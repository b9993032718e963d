/*
 * Holds a marketing fetch response parsed from JSON: code, message, a log id read from "log_id",
 * and optional data.
 */
package com.bytedance.ttgame.module.screenrecord.net.model

import androidx.annotation.Keep
import com.bytedance.ttgame.module.screenrecord.api.ResponseData
import com.google.gson.annotations.SerializedName

@Keep
data class FetchMarketingResponse(
    val code :Int,
    val message : String,
    @SerializedName("log_id")
    val logId : String,
    var data : ResponseData?
)
