/*
 * Converts compliance cookie results into rocketapi `CookieResult` objects for the account
 * callback. Success copies the error and status directly. Failure maps the four error code and
 * message fields through `ComplianceErrorCodeMapping` first.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.channel.utils.ComplianceErrorCodeMapping
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.module.compliance.api.cookie.CookieResult

class CookieResultCallback(private val callback: ICallback<com.bytedance.ttgame.rocketapi.account.CookieResult>?) : ICallback<CookieResult> {

    override fun onFailed(result: CookieResult?) {
        forwardFailure(result)
    }

    override fun onSuccess(result: CookieResult?) {
        forwardSuccess(result)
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
        // Both `result` and its `gsdkError` must be non-null, or `!!` throws before the callback
        // is reached.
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
