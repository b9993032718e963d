/*
 * Gson-mapped reply with a code, message and log id around an optional payload. Data is nullable,
 * so check it before reading retCode or uploadId.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * The reply to fragments, pic_fragments and activity_fragments: ret_code 1 when the server took the
 * job, and the id to poll it by.
 */
@Keep
data class UploadVidResponse(
    val code: Int,
    val message: String,
    @SerializedName("log_id")
    val logId: String,
    val data: UploadVidResponseData?
)

/**
 * Kept so the shrinker leaves the fields Gson fills by name intact.
 */
@Keep
data class UploadVidResponseData(
    @SerializedName("ret_code")
    val retCode: Int,
    @SerializedName("upload_id")
    val uploadId: String
)
