package com.bytedance.push.interfaze;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

/* Stand-in for the maker's push SDK: the app's own notification for a message; null leaves it to the SDK. */
public interface g_2 {
    Notification buildNotification(Context context, int from, com.bytedance.push.g_2 model, Bitmap icon);
}
