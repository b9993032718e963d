package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * {"data":{}, "message":"success", "code":0, "log_id":"20231229113812C8A49D6EAC7D9E7F55C0"}
 */
@Keep
data class AsyncStatusResponse(
    val code: Int,
    val message: String,
    @SerializedName("log_id") val logId: String
) {
}
