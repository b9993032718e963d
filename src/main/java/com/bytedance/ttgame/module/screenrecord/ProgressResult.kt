/*
 * Holds a progress value with its GSDK error, by default success and 0.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.base.GSDKError

data class ProgressResult(var gsdkError: GSDKError = WrapperGSDKError.toSuccess(), var progress: Float = 0f)
