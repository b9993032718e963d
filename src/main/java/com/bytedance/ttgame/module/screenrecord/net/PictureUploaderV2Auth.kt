package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * No defaults here, so keys missing from sts_auth stay null; toConfig turns them into empty
 * strings.
 */
@Keep
data class PictureUploaderV2Auth(
    @SerializedName("host_name")
    var hostName: String?,
    @SerializedName("access_key_id")
    var accessKeyId: String?,
    @SerializedName("secret_access_key")
    var secretAccessKey: String?,
    @SerializedName("session_token")
    var sessionToken: String?,
    @SerializedName("service_id")
    var serviceId: String?,
    // the video space of the video uploader's keys (upload_sign); picture keys have a service id
    @SerializedName("space_name")
    var spaceName: String? = null,
)
