/*
 * Builds screen-record errors on top of GSDKError, filling in messages from the code tables when
 * none are given, and converts thrown PostProcessException values into codes or errors.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.base.GSDKError

/**
 * msg and extraErrorMessage default from their codes, so a call that passes only codes gets
 * matching text.
 */
class WrapperGSDKError(
        code: Int,
        msg: String? = ScreenRecordErrorCode.toMsg(code),
        extraErrorCode: Int = 0,
        extraErrorMessage: String? = ScreenRecordExtraCode.toMsg(extraErrorCode),
        additionalInfo: String? = ""
) : GSDKError(code,
        msg,
        extraErrorCode,
        extraErrorMessage,
        additionalInfo) {
    companion object {
        fun toSuccess(): WrapperGSDKError = WrapperGSDKError(0)
        fun toOther(msg:String =""):WrapperGSDKError = WrapperGSDKError(-129999,additionalInfo = msg)

        /**
         * Any other throwable, null included, maps to the OTHER_ERROR code here and to reason -1
         * below.
         */
        fun getPostProcessErrorCode(throwable: Throwable?): Int {
            return if (throwable is PostProcessException) throwable.error.toCode() else PostProcessError.OTHER_ERROR.toCode()
        }

        fun getPostProcessReasonCode(throwable: Throwable?): Int {
            return if (throwable is PostProcessException) throwable.reasonCode else -1
        }

        /**
         * Other throwables become a generic error whose additional info quotes their message,
         * which reads "cause: null" when there is none.
         */
        fun getPostProcessGSDKError(throwable:Throwable?):GSDKError{
            return if (throwable is PostProcessException) throwable.gsdkError else WrapperGSDKError(-129999,additionalInfo = "cause: ${throwable?.message}")
        }

        /**
         * Copies the message texts verbatim instead of deriving them again from the codes.
         */
        fun fromGSDKError(gsdkError: GSDKError): WrapperGSDKError {
            return WrapperGSDKError(gsdkError.code, gsdkError.message, gsdkError.extraErrorCode, gsdkError.extraErrorMessage, gsdkError.additionalInfo)
        }
    }

    /**
     * Keeps extraErrorCode and additionalInfo but rebuilds both messages from the codes, so any
     * custom text is dropped.
     */
    fun fromCode(newCode:Int): WrapperGSDKError {
        return WrapperGSDKError(newCode,extraErrorCode = this.extraErrorCode, additionalInfo = additionalInfo)
    }

    /**
     * A null newAdditionalInfo keeps the current one.
     */
    fun fromExtraCode(newExtraCode:Int,newAdditionalInfo:String? = null): WrapperGSDKError {
        return WrapperGSDKError(this.code,extraErrorCode = newExtraCode, additionalInfo = newAdditionalInfo ?: additionalInfo)
    }

    fun fromAdditionalInfo(newAdditionalInfo:String): WrapperGSDKError {
        return WrapperGSDKError(this.code,extraErrorCode = this.extraErrorCode, additionalInfo = newAdditionalInfo)
    }
}
