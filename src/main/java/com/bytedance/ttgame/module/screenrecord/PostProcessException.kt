/*
 * Exception wrapping a PostProcessError with a reason code, message and GSDK error.
 */
package com.bytedance.ttgame.module.screenrecord

class PostProcessException(val error: PostProcessError = PostProcessError.OTHER_ERROR, val reasonCode: Int = 0, val msg: String = "" ,val gsdkError: WrapperGSDKError = WrapperGSDKError.toOther()) : Exception()
