/*
 * Handles incoming push messages: revoke messages get false with no other action, and pass-through
 * messages are logged, counted and handed to PushHelper, after which the method returns true.
 */
package gsdk.impl.push.DEFAULT

import android.content.Context
import com.bytedance.push.g_2
import com.bytedance.push.interfaze.l
import com.bytedance.ttgame.module.push.PushService

class PushMsgShowInterceptor : l {

    override fun onReceiveRevokeMsg(context: Context?, from: Int, model: g_2?): Boolean {
        return false
    }

    override fun onReceivePassThoughMsg(context: Context?, from: Int, model: g_2?): Boolean {
        PushService.a().d("onReceivePassThoughMsg", "from:$from model:$model")
        PushService.a().monitorEvent("gsdk_push_status", 1)
        PushService.b()
            .d("gsdk_push_service", "onReceivePassThoughMsg, from:$from model:$model")
        // msgStr is null when either the model or its msgData is null, and the message's extra is
        // passed alongside it.
        val msgStr = model?.msgData?.toString()
        PushHelper.onPassThroughMessage(context, msgStr, from, model?.extra)
        return true
    }

}
