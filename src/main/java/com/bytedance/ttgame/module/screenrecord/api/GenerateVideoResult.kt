/*
 * Result holder whose error defaults to GSDKError(0, "success"), with an empty round id and an
 * empty ConvertResult array by default. Data-class equality and hashCode compare that array by
 * reference, not by its contents.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

data class GenerateVideoResult(
    val gsdkError: GSDKError = GSDKError(0, "success"),
    var roundId: String = "",
    var videos: Array<ConvertResult> = arrayOf(),
)
