/*
 * Holds a server reply parsed by Gson: status code, message, log id, and a nested
 * FetchVCloudConfigResponseData payload.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FetchVCloudConfigResponse(val code: Int,
                                     val message:String,
                                     @SerializedName("log_id")
                                     val logId:String,
                                     val data:FetchVCloudConfigResponseData)
