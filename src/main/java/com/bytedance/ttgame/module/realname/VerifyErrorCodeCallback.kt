/*
 * Reports a web view load error as a verifyWithUI failure. A non-success GSDKError is wrapped as
 * GSDK_CLIENT_OTHER, with the web view's code and message kept as the original pair. The wrapped
 * error is then tracked with the skip flag and passed to onFailed when a callback exists.
 */
package com.bytedance.ttgame.module.realname

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.webview.api.IWebViewErrorCodeCallback
import com.bytedance.ttgame.rocketapi.account.IAccountCallback

import gsdk.impl.account.DEFAULT.RealNameTracker

import timber.log.Timber

class VerifyErrorCodeCallback(private val identityIsCanSkip: Int, private val callback: IAccountCallback<GSDKError>?) : IWebViewErrorCodeCallback{
    override fun onErrorResponse(response: GSDKError) {
        Timber.tag("gsdk_realname").i("verifyWithUI showWebViewWithCallback onErrorResponse, response:${response}")
        // Success responses produce no callback and no tracking here.
        if (!response.isSuccess) {
            val gsdkError = GSDKError(RealNameService.GSDK_CLIENT_OTHER, "Url format has something wrong.", response.code, response.message)
            RealNameTracker.sendFailClientLog(1, identityIsCanSkip, gsdkError.code, gsdkError.message)
            if (callback != null) {
                callback.onFailed(gsdkError)
            }
        }
    }
}
