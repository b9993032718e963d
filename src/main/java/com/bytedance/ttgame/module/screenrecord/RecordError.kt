/*
 * Lists screen-recording failure states, maps each to a GSDK error, and converts to and from
 * integer codes.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.base.GSDKError

enum class RecordError {
    NO_ERROR,
    EXIT_OR_OUT_OF_MEMORY,
    RECORD_ERROR,
    DISPLAY_INTERRUPT_ERROR,
    UN_PREPARE,
    OTHER_ERROR;

    fun toCode():Int{
        return if (this == OTHER_ERROR) {
            999
        } else {
            this.ordinal
        }
    }

    /**
     * RECORD_ERROR and DISPLAY_INTERRUPT_ERROR share -120001 and differ only by extra code -1012.
     */
    fun toGSDKError(): GSDKError = when(this){
        NO_ERROR -> WrapperGSDKError.toSuccess()
        EXIT_OR_OUT_OF_MEMORY -> WrapperGSDKError(-120000)
        RECORD_ERROR -> WrapperGSDKError(-120001)
        DISPLAY_INTERRUPT_ERROR -> WrapperGSDKError(-120001, extraErrorCode = -1012)
        UN_PREPARE -> WrapperGSDKError(-129999)
        OTHER_ERROR -> WrapperGSDKError(-129999)
    }

    companion object {
        fun fromCode(code: Int): RecordError {
            return if (code == 999) {
                OTHER_ERROR
            } else {
                // As in toCode, codes are ordinals except 999, so code 3 gives
                // DISPLAY_INTERRUPT_ERROR; out-of-range codes throw.
                values()[code]
            }
        }
    }
}
