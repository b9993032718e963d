/*
 * Implements buildNotification as a stateless singleton object: it logs the source and model
 * through PushService.b() and then returns null instead of a Notification.
 */
package gsdk.impl.push.DEFAULT

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import com.bytedance.push.interfaze.g_2
import com.bytedance.ttgame.module.push.PushService

object CustomNotificationBuilder : g_2 {
    override fun buildNotification(
        context: Context?, from: Int, model: com.bytedance.push.g_2, icon: Bitmap?
    ): Notification? {
        PushService.b().d(
            "gsdk_push_service",
            "withPushReceiveHandler.buildNotification -> from:$from model:${model.toString()}"
        )
        return null
    }

}
