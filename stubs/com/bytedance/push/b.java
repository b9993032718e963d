package com.bytedance.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

/*
 * Stand-in for the maker's push SDK entry: getPushService() gives the one push service. It keeps
 * the app's push configuration; there is no push server or vendor channel here, so the channel's
 * side (a message arrives, a notification is clicked) is what a test calls: onMessage and
 * onNotificationClick hand them to the app's interceptor, notification builder and click listener.
 */
public final class b {
    private static final Service SERVICE = new Service();

    public static Service getPushService() {
        return SERVICE;
    }

    public static final class Service {
        private static final String TAG = "PushSdk";
        private static final String CHANNEL_ID = "push_sdk";
        private volatile com.bytedance.push.configuration.a_2 configuration;
        private volatile com.bytedance.push.configuration.b baseConfiguration;
        private volatile boolean started;

        public void initOnApplication(com.bytedance.push.configuration.a_2 configuration) {
            this.configuration = configuration;
            this.baseConfiguration = configuration.getBDPushBaseConfiguration();
            Log.i(TAG, "init in " + configuration.getProcess() + ", host " + baseConfiguration.host
                    + ", aid " + baseConfiguration.base.aid);
        }

        /** Messages arrive only once the app has started push. */
        public void start(Context context) {
            if (configuration == null) {
                throw new IllegalStateException("push started before initOnApplication");
            }
            started = true;
        }

        /**
         * A message from the push server: {"id", "title", "text", "open_url", "extra",
         * "pass_through"}. A pass-through message goes to the app's interceptor first; a message
         * it does not take is shown as a notification.
         */
        public void onMessage(Context context, int from, JSONObject body) {
            com.bytedance.push.configuration.a_2 config = configuration;
            if (!started || config == null) {
                Log.w(TAG, "push not started, message dropped: " + body);
                return;
            }
            g_2 model = new g_2(body);
            if (model.passThrough && config.getPushMsgShowInterceptor().onReceivePassThoughMsg(context, from, model)) {
                return;
            }
            Notification notification = config.getCustomNotificationBuilder().buildNotification(context, from, model, null);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification == null) {
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= 26) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(context, CHANNEL_ID);
                } else {
                    builder = new Notification.Builder(context);
                }
                notification = builder.setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(model.title).setContentText(model.text).setAutoCancel(true).build();
            }
            manager.notify((int) model.id, notification);
        }

        /** The user clicked the notification of this message. */
        public void onNotificationClick(Context context, int from, JSONObject body) {
            configuration.getOnPushClickListener().onClickPush(context, from, new g_2(body));
        }
    }

    private b() {
    }
}
