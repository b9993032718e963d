package com.bytedance.ttgame.module.compliance.api.cookie

import com.bytedance.ttgame.base.GSDKError

/**
 * The outcome of a cookie-switch call: the error (code 0 on success) and whether the switch is on.
 */
data class CookieResult @JvmOverloads constructor(
    var gsdkError: GSDKError?,
    var status: Boolean = false
)
