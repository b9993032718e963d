/*
 * Lists the outcomes of fetching a recorded video and maps each one to an integer code and a
 * GSDKError. toCode and fromCode are inverses: the first four values use their ordinal (SUCCESS 0
 * through ROUND_ID_ERROR 3), and OTHER_ERROR uses 999.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.base.GSDKError

enum class GetRecordVideoError {
    SUCCESS,
    FILE_NOT_EXIST,
    MUX_ERROR,
    ROUND_ID_ERROR,
    OTHER_ERROR
    ;

    fun toCode(): Int {
        return when (this) {
            OTHER_ERROR -> {
                999
            }
            else -> {
                ordinal
            }
        }
    }

    fun toGSDKError(msg: String = ""): GSDKError {
        return when (this) {
            SUCCESS -> {
                WrapperGSDKError.toSuccess()
            }
            FILE_NOT_EXIST -> {
                WrapperGSDKError(code = -120006)
            }
            MUX_ERROR -> {
                WrapperGSDKError(code = -129999, extraErrorCode = -1001)
            }
            ROUND_ID_ERROR -> {
                WrapperGSDKError(code = -120004)
            }
            else -> {
                WrapperGSDKError(code = -129999, msg = msg)
            }
        }
    }

    companion object {
        fun fromCode(code: Int): GetRecordVideoError {
            return if (code == 999) {
                OTHER_ERROR
            } else {
                // Code 4 also gives OTHER_ERROR through its ordinal. A negative code, or any code
                // above 4 other than 999, throws ArrayIndexOutOfBoundsException.
                values()[code]
            }
        }
    }
}
