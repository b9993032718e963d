/*
 * Handles a push click by logging it, recording a status event and starting the activity from the
 * intent that PushHelper.buildClickIntent builds out of the message's id, open URL, type, extra
 * and model.
 */
package gsdk.impl.push.DEFAULT

import android.content.Context
import com.bytedance.push.g_2
import com.bytedance.push.interfaze.w
import com.bytedance.ttgame.module.push.PushService
import org.json.JSONObject

class PushClickListener : w {

    override fun onClickPush(context: Context, type: Int, model: g_2?): JSONObject? {
        // A null model ends the call before any logging or navigation, and both paths return null.
        if (model == null) return null
        PushService.a().d("withPushClickListener", "pushType:$type body:$model")
        PushService.b().d("withPushClickListener", "pushType:$type body:$model")
        PushService.a().monitorEvent("gsdk_push_status", 3)
        context.startActivity(
            PushHelper.buildClickIntent(
              context,
              model.id,
              model.open_url,
              type,
              model.extra,
              model
            )
        )
        return null
    }
}
