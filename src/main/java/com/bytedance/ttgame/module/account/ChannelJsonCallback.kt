/*
 * Forwards a channel JSON result: code 0 goes to `onSuccess` and any other code to `onFailed`. The
 * JSON, possibly null, is passed either way, and a null callback drops it.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.channelapi.IChannelCallback
import com.bytedance.ttgame.framework.module.callback.ICallback
import org.json.JSONObject

class ChannelJsonCallback(private val callback: ICallback<JSONObject>?) : IChannelCallback<JSONObject> {

    override fun onResult(code: Int, result: JSONObject?) {
        dispatchResult(code, result)
    }

    private fun dispatchResult(code: Int, result: JSONObject?) {
        if (code == 0) {
            callback?.onSuccess(result)
        } else {
            callback?.onFailed(result)
        }
    }
}
