/*
 * Gson model of the reply returned by INetApi.getEditorResource.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.bytedance.ttgame.module.screenrecord.EditorRes
import com.google.gson.annotations.SerializedName

/**
 * The data field is nullable, so callers must handle a reply carrying no EditorRes.
 */
@Keep
data class GetEditorResResponse(
    val code: Int,
    val message: String,
    @SerializedName("log_id")
    val logId: String,
    val data: EditorRes?
)
