/*
 * Gson-mapped upload settings from the server: host, authorization, retry and timeout limits,
 * region, and an optional nested credentials object read from sts_auth. toConfig flattens all of
 * this into a PictureUploadConfig for the uploader.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.bytedance.ttgame.module.screenrecord.uploader.model.PictureUploadConfig
import com.google.gson.annotations.SerializedName

@Keep
data class PictureUploadConfigResponseData(
    @SerializedName("host_name")
    var hostName: String = "",
    @SerializedName("authorization")
    var auth: String = "",
    @SerializedName("file_retry_count")
    var fileRetryCount: Int = 1,
    @SerializedName("slice_retry_count")
    var sliceRetryCount: Int = 2,
    @SerializedName("slice_timeout")
    var sliceTimeout: Int = 40,
    @SerializedName("socket_number")
    var socketNumber: Int = 1,
    @SerializedName("max_fail_time")
    var maxFailTime: Int = 30,
    @SerializedName("sts_auth")
    var uploaderV2Auth: PictureUploaderV2Auth? = null,
    var region:String = "",
) {
    /**
     * Builds a new PictureUploadConfig on each call by copying every flat field, then unpacking
     * the nested credentials into the V2 fields.
     */
    fun toConfig(): PictureUploadConfig {
        return PictureUploadConfig().apply {
            this.hostName = this@PictureUploadConfigResponseData.hostName
            this.auth = this@PictureUploadConfigResponseData.auth
            // With every key absent, the copied values are 1 file retry, 2 slice retries, slice
            // timeout 40, 1 socket and max fail time 30.
            this.fileRetryCount = this@PictureUploadConfigResponseData.fileRetryCount
            this.sliceRetryCount = this@PictureUploadConfigResponseData.sliceRetryCount
            this.sliceTimeout = this@PictureUploadConfigResponseData.sliceTimeout
            this.socketNumber = this@PictureUploadConfigResponseData.socketNumber
            this.maxFailTime = this@PictureUploadConfigResponseData.maxFailTime
            // region has no SerializedName, so Gson matches it by the field name.
            this.region = this@PictureUploadConfigResponseData.region

            // A missing sts_auth, or a null field inside it, becomes an empty string, so the V2
            // fields are never null.
            this.hostNameV2 = this@PictureUploadConfigResponseData.uploaderV2Auth?.hostName ?: ""
            this.accessKeyIdV2 = this@PictureUploadConfigResponseData.uploaderV2Auth?.accessKeyId ?: ""
            this.secretAccessKeyV2 = this@PictureUploadConfigResponseData.uploaderV2Auth?.secretAccessKey ?: ""
            this.sessionTokenV2 = this@PictureUploadConfigResponseData.uploaderV2Auth?.sessionToken ?: ""
            this.serviceIdV2 = this@PictureUploadConfigResponseData.uploaderV2Auth?.serviceId ?: ""
        }
    }
}
