/*
 * Each request gets exactly one of the two calls: onSuccess after a server answer with data, or
 * onFail for a bad response or a network failure.
 */
package gsdk.impl.compliance.agegate

import com.bytedance.ttgame.base.GSDKError

/**
 * The answer of AgeGateStatus.requestAgeGateStatus: the server time (seconds) and the age-gate
 * rules, or the error when the server could not be asked.
 */
interface AgeGateCheckCallbackInterface {
    fun onSuccess(currentTimestamp: Long, windowType: Int, limitAge: Int, isInCoolingPeriod: Boolean)

    fun onFail(e: GSDKError?)
}
