/*
 * Gson-mapped reply wrapping the editor's credentials. Both the data object and each of its two
 * fields may be null, so each must be checked before use.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * The reply to ve_token: the video editor's app id and licence.
 */
@Keep
data class VESDKAuthParamResponse(
    val code: Int,
    val message: String,
    @SerializedName("log_id")
    val logId: String,
    val data: VESDKAuthParamResponseData?
)

@Keep
data class VESDKAuthParamResponseData(
    @SerializedName("ve_app_id")
    val veAppId: String?,
    @SerializedName("ve_license")
    val veLicense: String?
)
