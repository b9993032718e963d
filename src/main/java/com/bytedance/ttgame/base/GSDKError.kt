/*
 * Carries an SDK result between modules. JvmOverloads gives Java callers constructors that omit
 * the trailing extras, which then default to 0 and null. isSuccess tests code alone and ignores
 * extraErrorCode.
 */
package com.bytedance.ttgame.base

/**
 * An SDK result: code 0 is success. The extra code and message carry the cause underneath (a
 * server or channel code), additionalInfo any detail the caller adds.
 */
open class GSDKError @JvmOverloads constructor(
    var code: Int,
    var message: String?,
    var extraErrorCode: Int = 0,
    var extraErrorMessage: String? = null,
    var additionalInfo: String? = null
) {
    val isSuccess: Boolean
        get() = code == 0

    override fun toString(): String =
        "GSDKError(code=$code, message=$message, extraErrorCode=$extraErrorCode, " +
            "extraErrorMessage=$extraErrorMessage, additionalInfo=$additionalInfo)"
}
