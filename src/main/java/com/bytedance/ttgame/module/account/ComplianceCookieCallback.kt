/*
 * Converts compliance cookie results into rocketapi `CookieResult` objects for the account
 * callback. Success copies the error and status as they are. Failure translates the error codes
 * through `ComplianceErrorCodeMapping` first.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.channel.utils.ComplianceErrorCodeMapping
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.module.compliance.api.cookie.CookieResult

class ComplianceCookieCallback(private val callback: ICallback<com.bytedance.ttgame.rocketapi.account.CookieResult>?) : ICallback<CookieResult> {

    override fun onSuccess(result: CookieResult?) {
        forwardSuccess(result)
    }

    override fun onFailed(result: CookieResult?) {
        forwardFailure(result)
    }

    private fun forwardSuccess(result: CookieResult?) {
        // `result` must be non-null; a null callback silently drops the result.
        callback?.onSuccess(
            com.bytedance.ttgame.rocketapi.account.CookieResult(
                result!!.gsdkError,
                result.status
            )
        )
    }

    private fun forwardFailure(result: CookieResult?) {
        // A failure must carry a non-null `gsdkError`, or `!!` throws. The translated error
        // replaces it, and `status` is copied unchanged.
        val errInfo = result!!.gsdkError!!
        val translated = ComplianceErrorCodeMapping.convertErrorCode(
            errInfo.code, errInfo.message,
            errInfo.extraErrorCode, errInfo.extraErrorMessage
        )

        callback?.onFailed(
            com.bytedance.ttgame.rocketapi.account.CookieResult(
                translated,
                result.status
            )
        )
    }
}
