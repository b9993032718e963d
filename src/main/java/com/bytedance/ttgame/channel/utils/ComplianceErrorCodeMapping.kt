/*
 * Shifts error codes in one range from one module's numbering to another's, and passes every other
 * code through unchanged.
 */
package com.bytedance.ttgame.channel.utils

import com.bytedance.ttgame.base.GSDKError

/**
 * The compliance module's errors as the account api reports them: a code of the compliance
 * module (-47xxxx) becomes the account module's code with the same cause (-10xxxx), e.g. -479800
 * (not logged in) becomes -109800. The cause underneath is kept.
 */
object ComplianceErrorCodeMapping {
    private const val COMPLIANCE_MODULE = 470000
    private const val ACCOUNT_MODULE = 100000

    @JvmStatic
    fun convertErrorCode(code: Int, message: String?, extraErrorCode: Int, extraErrorMessage: String?): GSDKError {
        // The range runs from -470000 down to -479999, so -480000 and -469999 stay as they are.
        // For example, -470001 + 470000 - 100000 = -100001.
        val converted = if (code <= -COMPLIANCE_MODULE && code > -(COMPLIANCE_MODULE + 10000)) {
            code + COMPLIANCE_MODULE - ACCOUNT_MODULE
        } else {
            code
        }
        // The message and the extra code and message pass through unchanged.
        return GSDKError(converted, message, extraErrorCode, extraErrorMessage)
    }
}
