package com.bytedance.ttgame.module.compliance.api.agegate

import com.bytedance.ttgame.base.GSDKError

/**
 * What the game needs to show its own age gate: the server time (seconds), the window type, the
 * limit age, and whether a refusal is still cooling.
 */
data class AgeGateResult(
    var gsdkError: GSDKError?,
    var currentTimeStamp: Long = 0,
    var windowType: Int = 0,
    var limitAge: Int = 0,
    var isInCoolingPeriod: Boolean = false
)
