/*
 * Gson model of a local upload reply, mapping the alias_id and share_id fields.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LocalUploadResponse(
    @SerializedName("alias_id")
    var aliasId: String = "",
    @SerializedName("share_id")
    var shareId: String = ""
)
