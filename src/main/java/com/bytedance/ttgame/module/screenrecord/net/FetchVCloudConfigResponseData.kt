/*
 * Holds the upload settings parsed from a JSON reply and converts them to a VideoUploadConfig.
 * Every constructor parameter has a default, so Kotlin gives the class a no-argument constructor,
 * and keys missing from a reply read with Gson keep those defaults: empty strings for the keys and
 * null for the tuning numbers. @Keep stops shrinking from renaming or removing the fields that
 * reflection fills.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep

import com.bytedance.ttgame.module.screenrecord.uploader.model.VideoUploadConfig

import com.google.gson.annotations.SerializedName

/**
 * The reply to upload_sign: the video cloud's upload settings, and the STS keys of the V2 uploader.
 * region is not in the reply; the caller sets it from the player's country.
 */
@Keep
data class FetchVCloudConfigResponseData(
    @SerializedName("authorization")
    var auth: String = "",
    @SerializedName("host_name")
    var hostName: String? = null,
    @SerializedName("slice_size")
    var sliceSize: Int? = null,
    @SerializedName("enable_mutitask")
    var enableMutitask: Int? = null,
    @SerializedName("alive_max_fail_time")
    var aliveMaxFailTime: Int? = null,
    @SerializedName("enable_quic")
    var enableQuic: Int? = null,
    @SerializedName("enable_extern_net")
    var enableExternNet: Int? = null,
    @SerializedName("slice_retry_count")
    var sliceRetryCount: Int? = null,
    @SerializedName("slice_timeout")
    var sliceTimeout: Int? = null,
    @SerializedName("enable_post_method")
    var enablePostMethod: Int? = null,
    @SerializedName("enable_extern_dns")
    var enableExternDNS: Int? = null,
    @SerializedName("socket_number")
    var socketNumber: Int? = null,
    @SerializedName("open_timeout")
    var openTimeOut: Int? = null,
    @SerializedName("file_try_https_enable")
    var fileTryHttpsEnable: Int? = null,
    @SerializedName("max_fail_time")
    var maxFailTime: Int? = null,
    @SerializedName("enable_https")
    var enableHttps: Int? = null,
    @SerializedName("file_retry_count")
    var fileRetryCount: Int? = null,
    @SerializedName("user_key")
    var userKey: String = "",
    @SerializedName("sts_auth")
    var uploaderV2Auth: PictureUploaderV2Auth? = null,
    var region: String = ""
) {
    /**
     * The arguments are positional, so they must follow VideoUploadConfig's parameter order; here
     * region comes before userKey. A reply without sts_auth passes null for all five V2 values.
     */
    fun toConfig(): VideoUploadConfig = VideoUploadConfig(
        auth, hostName, sliceSize, enableMutitask, aliveMaxFailTime, enableQuic, enableExternNet,
        sliceRetryCount, sliceTimeout, enablePostMethod, enableExternDNS, socketNumber, openTimeOut,
        fileTryHttpsEnable, maxFailTime, enableHttps, fileRetryCount, region, userKey,
        uploaderV2Auth?.hostName, uploaderV2Auth?.accessKeyId, uploaderV2Auth?.secretAccessKey,
        uploaderV2Auth?.sessionToken, uploaderV2Auth?.spaceName
    )
}

