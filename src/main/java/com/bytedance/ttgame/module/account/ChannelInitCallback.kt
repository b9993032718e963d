/*
 * Reports a channel init result to the account callback. Code 0 calls `onSuccess(0)`, and any
 * other code calls `onFailed` with that code. Only the code is logged and the message is ignored.
 * A null callback drops the result.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.channelapi.IChannelCallback
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import timber.log.Timber

class ChannelInitCallback(private val callback: IAccountCallback<Int>?) : IChannelCallback<String> {

    override fun onResult(code: Int, message: String?) {
        dispatchInitResult(code, message)
    }

    private fun dispatchInitResult(result: Int, message: String?) {
        Timber.tag("gsdk_account_service").d("渠道初始化结果: code: $result")
        if (result != 0) {
            callback?.onFailed(result)
        } else {
            callback?.onSuccess(result)
        }
    }
}
