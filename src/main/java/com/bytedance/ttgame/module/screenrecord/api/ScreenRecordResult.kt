/*
 * Recording outcome that holds only an error, defaulting to code 0 "success".
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

data class ScreenRecordResult(
        val gsdkError: GSDKError = GSDKError(0, "success")
)
