/*
 * Links the push module to the platform notification APIs. A pass-through message's JSON is parsed
 * into a g_2 model, and buildClickIntent turns that model into the intent a tap opens.
 * onPassThroughMessage wraps the intent in a PendingIntent and posts a notification keyed by the
 * message id. The EXTRA_ constants name the extras that the click intent carries.
 */
package gsdk.impl.push.DEFAULT

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.bytedance.push.g_2
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.module.push.PushService
import org.json.JSONObject

/**
 * The push module's side of a message: starts the push SDK, shows a pass-through message as a
 * notification and builds the intent that a click on a push opens.
 */
object PushHelper {
    const val EXTRA_PUSH_ID = "push_id"
    const val EXTRA_PUSH_TYPE = "push_type"
    const val EXTRA_PUSH_EXTRA = "push_extra"
    const val EXTRA_PUSH_BODY = "push_body"
    /**
     * One string serves as both the id and the visible name of the channel created on API 26 and
     * up.
     */
    private const val CHANNEL_ID = "gsdk_push"

    /** The game's config "push_ping_enabled": the push SDK keeps the connection alive itself. */
    @JvmStatic
    fun isPingEnabled(): Boolean =
        ModuleManager.getService(ICoreInternalService::class.java)?.sdkConfig?.rawConfig
            ?.optBoolean("push_ping_enabled", false) ?: false

    @JvmStatic
    fun start(context: Context) {
        com.bytedance.push.b.getPushService().start(context)
    }

    /**
     * A pass-through message reaches the app without a notification; it is shown here, with its
     * title and text, and opens the message's click intent.
     */
    @JvmStatic
    fun onPassThroughMessage(context: Context?, msg: String?, from: Int, extra: String?) {
        // A null context or an empty message does nothing; text that isn't a JSON object makes
        // JSONObject throw a JSONException out of this method.
        if (context == null || msg.isNullOrEmpty()) return
        val model = g_2(JSONObject(msg))
        val intent = buildClickIntent(context, model.id, model.open_url, from, extra, model)
        // The request code and the notification id are both the message id, so a second message
        // with the same id replaces the shown notification, and FLAG_UPDATE_CURRENT swaps in the
        // new intent's extras.
        val pending = PendingIntent.getActivity(
            context, model.id.toInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From API 26 a notification needs a channel; creating one with an existing id again
        // doesn't add a second channel, so this runs on every message.
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT)
            )
            android.app.Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            android.app.Notification.Builder(context)
        }
        val notification = builder
            .setSmallIcon(context.resources.getIdentifier("ttgame_gpush_status", "drawable", context.packageName))
            .setContentTitle(model.title)
            .setContentText(model.text)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        manager.notify(model.id.toInt(), notification)
        PushService.b().d("gsdk_push_service", "pass-through message shown, id:${model.id} from:$from")
    }

    /**
     * The app opened by a push: the message's open_url when it has one, else the launch activity,
     * with the message id, its push channel (type), its extra and its body.
     */
    @JvmStatic
    fun buildClickIntent(
        context: Context, id: Long, openUrl: String?, type: Int, extra: String?, model: g_2
    ): Intent {
        // setPackage keeps the open_url intent inside this app, so only the app's own activities
        // are matched.
        val intent = if (!openUrl.isNullOrEmpty()) {
            Intent(Intent.ACTION_VIEW, Uri.parse(openUrl)).setPackage(context.packageName)
        } else {
            // With no launch activity, a bare intent for the package is used, and it names no
            // activity.
            context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: Intent().setPackage(context.packageName)
        }
        // NEW_TASK lets the intent be started from a context that isn't an activity; the body
        // extra is null when the model has no msgData.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(EXTRA_PUSH_ID, id)
            .putExtra(EXTRA_PUSH_TYPE, type)
            .putExtra(EXTRA_PUSH_EXTRA, extra)
            .putExtra(EXTRA_PUSH_BODY, model.msgData?.toString())
    }
}
