/*
 * Every lifecycle call succeeds at once. init and afterLogout answer code 0 with "success" on the
 * given callback when there is one, and an activity result is only logged. generalAction reports
 * to whatever callback was last registered, never to a return value.
 */
package com.bytedance.ttgame.channel.adapter

import android.content.Context
import android.content.Intent
import com.bytedance.ttgame.channelapi.IChannelAccount
import com.bytedance.ttgame.channelapi.IChannelCallback
import org.json.JSONObject
import timber.log.Timber

/**
 * The account side of the SDK's own channel (bsdk): its accounts are the SDK's, so logins need
 * nothing from the channel. Channel actions (generalAction) are answered on the registered
 * general callback; this channel knows none, so each is refused with code -1.
 */
class ChannelAdapterAccount : IChannelAccount {

    /**
     * Only the last registered callback is kept. While it is null, generalAction sends nothing.
     */
    private var generalCallback: IChannelCallback<JSONObject>? = null

    override fun init(context: Context, config: String?, callback: IChannelCallback<String>?) {
        Timber.tag(TAG).d("init with channel config %s", config)
        callback?.onResult(0, "success")
    }

    override fun afterLogout(context: Context?, callback: IChannelCallback<String>?) {
        callback?.onResult(0, "success")
    }

    override fun isTTSdkAccount(): Boolean = true

    /**
     * For example, {"action":"x"} gives onResult(-1, {"action":"x","message":"the bsdk channel has
     * no action x"}). With a null action the message reads "no action null", and the "action" key
     * is left out, because org.json drops a key that is put with a null value.
     */
    override fun generalAction(action: JSONObject?) {
        generalCallback?.onResult(-1, JSONObject()
            .put("action", action?.optString("action"))
            .put("message", "the bsdk channel has no action ${action?.optString("action")}"))
    }

    override fun registerGeneralCallback(callback: IChannelCallback<JSONObject>?) {
        generalCallback = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.tag(TAG).d("activity result %d/%d: no sign-in of this channel waits for it", requestCode, resultCode)
    }

    private companion object {
        const val TAG = "ChannelAdapterAccount"
    }
}
