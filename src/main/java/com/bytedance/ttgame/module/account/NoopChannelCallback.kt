/*
 * Channel callback that receives any code and message and does nothing with them.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.channelapi.IChannelCallback

object NoopChannelCallback : IChannelCallback<String> {

    override fun onResult(code: Int, message: String?) {
        ignoreResult(code, message)
    }

    private fun ignoreResult(code: Int, message: String?) {
        // 下发的结果，直接忽略
    }
}
