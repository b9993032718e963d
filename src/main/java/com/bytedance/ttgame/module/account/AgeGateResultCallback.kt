/*
 * Converts compliance age-gate results into rocketapi `AgeGateResult` objects and hands them to
 * the account callback. On success, the error and the other fields are copied as they are. On
 * failure, the error codes are first translated through `ComplianceErrorCodeMapping`.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.channel.utils.ComplianceErrorCodeMapping
import com.bytedance.ttgame.module.compliance.api.agegate.AgeGateResult
import com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateResultCallback
import com.bytedance.ttgame.rocketapi.account.IAccountCallback

class AgeGateResultCallback(private val callback: IAccountCallback<com.bytedance.ttgame.rocketapi.account.AgeGateResult>?) : IAgeGateResultCallback {

    override fun onSuccess(result: AgeGateResult?) {
        forwardSuccess(result)
    }

    override fun onFailed(result: AgeGateResult?) {
        forwardFailure(result)
    }

    private fun forwardSuccess(result: AgeGateResult?) {
        // Both `result` and `callback` must be non-null here, or `!!` throws.
        val mapped = com.bytedance.ttgame.rocketapi.account.AgeGateResult(
            result!!.gsdkError,
            result.currentTimeStamp,
            result.windowType,
            result.limitAge,
            result.isInCoolingPeriod
        )
        callback!!.onSuccess(mapped)
    }

    private fun forwardFailure(result: AgeGateResult?) {
        // A failure must carry a non-null `gsdkError`. Its four code and message fields feed the
        // mapping. The translated error replaces the original, while timestamp, window type, limit
        // age and cooling-period flag are copied unchanged.
        val errInfo = result!!.gsdkError!!
        val translated = ComplianceErrorCodeMapping.convertErrorCode(
            errInfo.code, errInfo.message,
            errInfo.extraErrorCode, errInfo.extraErrorMessage
        )
        callback!!.onFailed(
            com.bytedance.ttgame.rocketapi.account.AgeGateResult(
                translated,
                result.currentTimeStamp,
                result.windowType,
                result.limitAge,
                result.isInCoolingPeriod
            )
        )
    }
}
