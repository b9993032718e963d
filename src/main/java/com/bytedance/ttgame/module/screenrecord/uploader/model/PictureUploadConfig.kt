/*
 * Holds mutable settings for a picture upload (host names, keys, region, and retry, timeout and
 * socket limits), each with a default, so it can be built with no arguments.
 */
package com.bytedance.ttgame.module.screenrecord.uploader.model

import androidx.annotation.Keep

@Keep
data class PictureUploadConfig(
        var hostName: String = "",
        var auth: String = "",
        var fileRetryCount: Int = 1,
        var sliceRetryCount: Int = 2,
        var sliceTimeout: Int = 40,
        var socketNumber: Int = 1,
        var maxFailTime: Int = 30,
        var region: String = "",
        var hostNameV2: String = "",
        var accessKeyIdV2: String = "",
        var secretAccessKeyV2: String = "",
        var sessionTokenV2: String = "",
        var serviceIdV2: String = ""
)
