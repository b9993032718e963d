/*
 * Ends a device id wait without UI, either in success or with a GSDKError.
 */
package com.bytedance.ttgame.module.account.api

import com.bytedance.ttgame.base.GSDKError

interface IInitDeviceIdCallbackWithoutUI {
    fun onSuccess()

    fun onFailure(gsdkError: GSDKError)
}
