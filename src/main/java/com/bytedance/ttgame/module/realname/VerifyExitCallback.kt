/*
 * Turns the page's final state into the verifyWithUI result when the web view closes. onExit reads
 * the process-wide RealNameService.BridgeStatus and reports success or a failure code to the
 * tracker and to the optional callback. It then resets the status to NONE so the next page starts
 * from no result. The skip flag matters only when no result was reported.
 */
package com.bytedance.ttgame.module.realname

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.webview.api.IExitWebViewCallback
import com.bytedance.ttgame.rocketapi.account.IAccountCallback

import gsdk.impl.account.DEFAULT.RealNameTracker
import gsdk.impl.account.DEFAULT.VerifyBridgeStatus

import timber.log.Timber

class VerifyExitCallback(private val identityIsCanSkip: Int, private val callback: IAccountCallback<GSDKError>?) : IExitWebViewCallback{
    override fun onExit() {
        Timber.tag("gsdk_realname").i("verifyWithUI showWebViewWithCallback onExit, BridgeStatus:${RealNameService.BridgeStatus}")
        // VERIY_SUCCESS leads to onSuccess with code 0, and VERIFY_IS_SKIPED leads to -105014
        // whatever the skip flag is.
        when(RealNameService.BridgeStatus){
            VerifyBridgeStatus.VERIY_SUCCESS -> {
                RealNameTracker.sendSuccessClientLog(1, identityIsCanSkip)
                if (callback != null) {
                    callback.onSuccess(GSDKError(0, null))
                }
            }
            VerifyBridgeStatus.VERIFY_IS_SKIPED -> {
                val gsdkError = GSDKError(RealNameService.VERIFY_WITH_UI_USER_SKIP, RealNameService.VERIFY_WITH_UI_USER_SKIP_MESSAGE)
                RealNameTracker.sendFailClientLog(1, identityIsCanSkip, gsdkError.code, gsdkError.message)
                if (callback != null) {
                    callback.onFailed(gsdkError)
                }
            }
            VerifyBridgeStatus.NONE -> {
                // With no reported result, flag 1 gives -105015 and flag 0 gives -105016; for
                // example, a user who closes a page that cannot be skipped gets -105016.
                if(identityIsCanSkip == 1){
                    val gsdkError = GSDKError(RealNameService.VERIFY_WITH_UI_USER_CLOSE_CAN_SKIP, RealNameService.VERIFY_WITH_UI_USER_CLOSE_CAN_SKIP_MESSAGE)
                    RealNameTracker.sendFailClientLog(1, identityIsCanSkip, gsdkError.code, gsdkError.message)
                    if (callback != null) {
                        callback.onFailed(gsdkError)
                    }
                }else{
                    val gsdkError = GSDKError(RealNameService.VERIFY_WITH_UI_USER_CLOSE_CAN_NOT_SKIP, RealNameService.VERIFY_WITH_UI_USER_CLOSE_CAN_NOT_SKIP_MESSAGE)
                    RealNameTracker.sendFailClientLog(1, identityIsCanSkip, gsdkError.code, gsdkError.message)
                    if (callback != null) {
                        callback.onFailed(gsdkError)
                    }
                }
            }
            else -> {
            }
        }
        // Runs after every branch, including statuses that produce no callback, so an earlier
        // result cannot carry into the next page.
        RealNameService.BridgeStatus = VerifyBridgeStatus.NONE
    }
}
