/*
 * Passes the compliance age-gate verdict unchanged to the rocketapi callback; a null callback
 * throws when a result arrives.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateCallback

class AgeGateCallbackAdapter(private val callback: com.bytedance.ttgame.rocketapi.account.IAgeGateCallback?) : IAgeGateCallback {

    override fun onResult(isEligible: Boolean) {
        callback!!.onResult(isEligible)
    }
}
