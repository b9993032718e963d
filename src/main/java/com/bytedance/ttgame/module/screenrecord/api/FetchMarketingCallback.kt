/*
 * Delivers the fetched result map on success, or a GSDKError on failure.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

interface FetchMarketingCallback {
    fun onSuccess(result: HashMap<String, Any>)

    fun onFail(gsdkError: GSDKError)
}
