/*
 * Builds a quiet notification titled with the app's name for screen recording, first registering
 * its channel on Android 8.0 and newer, where channels are required.
 */
package com.bytedance.ttgame.module.screenrecord

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat

object NotificationHelper {

    private const val CHANNEL_ID = "g_screenrecord"
    private const val CHANNEL_ID_DES = "g_screenrecord"
    fun buildNotification(app: Application, msg: String): Notification? {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // IMPORTANCE_NONE keeps the channel silent; creating a channel whose id already exists
            // adds no second channel, so this can run on every call.
            val mChannel = NotificationChannel(
                    CHANNEL_ID, CHANNEL_ID_DES,
                    NotificationManager.IMPORTANCE_NONE /*0(none) 1(min) 2(low) 3(default) 4(high)*/
            )

            mChannel.description = "Reminders"

            // If the notification service is unavailable, null is returned and nothing is built.
            val manager = (app.getSystemService(Context.NOTIFICATION_SERVICE) ?: return null) as NotificationManager

            manager.createNotificationChannel(mChannel)

        }

        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(app, CHANNEL_ID)
        } else {
            // 兼容26以下版本
            NotificationCompat.Builder(app)
        }

        val labelRes: Int = app.applicationInfo.labelRes
        // labelRes is 0 when the label is a plain string rather than a resource, so the
        // non-localized label is used.
        val appName = if (labelRes == 0) app.applicationInfo.nonLocalizedLabel.toString() else app.getString(labelRes)

        return builder.apply {
            // Uses the application's icon from its ApplicationInfo as the small icon.
            setSmallIcon(app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).icon)
            setVibrate(longArrayOf(0))
            setContentTitle(appName)
            setContentText(msg)
        }.build()
    }
}
