/*
 * Helpers for download notifications: a builder that picks a normal or high-importance channel on
 * Android 8.0 and later, a check of whether the notification title style matches a material look,
 * a byte-size formatter and an app icon lookup. The two channels are created lazily through the
 * system NotificationManager and cached in static fields, so each is registered at most once per
 * process.
 */
package com.bytedance.hades.downloader.impl.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;

public class NotificationUtil {

    private static final String DEFAULT_CHANNEL_NAME = "channel_download";
    private static final String DEFAULT_CHANNEL_ID = "id_download_default";
    private static final String STRONG_CHANNEL_ID = "id_download_strong";
    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;
    private static final long TB = GB * 1024L;
    /**
     * Assigned before registration, so a channel is built only the first time its id is needed.
     */
    private static NotificationChannel mNotificationChannel;
    private static NotificationChannel mStrongNotificationChannel;

    /**
     * 构造notification，安卓8.0之前channelName和channelId无效
     */
    public static Notification.Builder getNotificationBuilder(@NonNull Context context, int notificationPriority) {
        Notification.Builder builder;
        // Before Android 8.0 there are no channels, so strong notifications get sound, vibration
        // and lights through DEFAULT_ALL instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context);
            // Priorities -3 and -1 are the two values treated as strong, both here and in the
            // channel choice below.
            if (notificationPriority == -3 || notificationPriority == -1) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }

        } else {
            String channelId;
            // 安卓8.0之后，普通和强通知，通过不同的channelId来区分
            if (notificationPriority == -3 || notificationPriority == -1) {
                channelId = getStrongNotificationChannelId(context);
            } else {
                channelId = getNotificationChannelId(context);
            }

            try {
                // If the two-argument constructor is missing at run time, the NoSuchMethodError
                // falls back to a builder with no channel.
                builder = new Notification.Builder(context, channelId);
            } catch (NoSuchMethodError e) {
                // 少部分rom不支持android 8.0，这里做下兼容处理，做优雅降级
                builder = new Notification.Builder(context);
            }
        }

        return builder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @SuppressWarnings("ConstantConditions")
    private static String getNotificationChannelId(@NonNull Context context) {
        String channelId = DEFAULT_CHANNEL_ID;
        try {
            if (mNotificationChannel == null) {
                mNotificationChannel = new NotificationChannel(channelId,
                        DEFAULT_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT);
                // The default channel is silent and shows no badge, while the high-importance
                // channel vibrates.
                mNotificationChannel.setSound(null, null);
                mNotificationChannel.setShowBadge(false);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mNotificationChannel);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // The id is returned even when creation fails, so the builder still gets a channel id.
        return channelId;
    }

    /**
     * 分配一个强通知的channelId，安卓8.0之前不生效
     */
    @TargetApi(Build.VERSION_CODES.O)
    @SuppressWarnings("ConstantConditions")
    private static String getStrongNotificationChannelId(@NonNull Context context) {
        String channelId = STRONG_CHANNEL_ID;
        try {
            if (mStrongNotificationChannel == null) {
                mStrongNotificationChannel = new NotificationChannel(channelId,
                        DEFAULT_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mStrongNotificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mStrongNotificationChannel);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return channelId;
    }

    public static boolean isMaterialNotification(Context context) {

        // Returns false on Android versions up to API 20 and for a null context.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH || context == null) {
            return false;
        }

        TypedArray a = null;
        boolean isM = false;
        try {
            int attr = ResourceUtil.getNotificationTitleColor();
            int colorId = context.getResources().getColor(attr);
            int[] attributesBefore = {ResourceUtil.getAndroidTextColor(), ResourceUtil.getAndroidTextSize()};
            a = context.obtainStyledAttributes(ResourceUtil.getNotificationTitleStyle(), attributesBefore);
            int color = a.getColor(0, 0);
            // True only when the resolved title color equals the first attribute color read from
            // the title style; any exception leaves it false.
            if (colorId == color) {
                isM = true;
            }
        } catch (Throwable e) {

        } finally {
            if (a != null) {
                try {
                    // Recycled in finally so the TypedArray is released even when a lookup throws.
                    a.recycle();
                } catch (Throwable e) {

                }
            }
        }
        return isM;
    }

    public static String bytesToHuman(long bytes) {
        return bytesToHuman(bytes, true);
    }

    public static String bytesToHuman(long size, boolean isBytes) {
        // Dividers run from largest to smallest, so the first one not above size picks the unit;
        // the final divider of 1 matches every size of at least 1.
        long[] dividers = new long[]{TB, GB, MB, KB, 1L};
        String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        // Zero and negative sizes both print as "0 B".
        if (size < 1L) {
            return "0 " + units[units.length - 1];
        } else {
            String result = null;

            for (int i = 0; i < dividers.length; ++i) {
                long divider = dividers[i];
                if (size >= divider) {
                    result = format(size, divider, units[i], isBytes);
                    break;
                }
            }

            return result;
        }
    }

    private static String format(long value, long divider, String unit, boolean isByte) {
        double result = divider > 1L ? (double) value / (double) divider : (double) value;
        // Two decimals are kept when formatting bytes and always for GB and TB; otherwise the
        // value is rounded to a whole number. For 1,468,006 bytes the MB divider gives about 1.4,
        // printed as "1.4 MB" when isByte is true and "1 MB" when false.
        if (isByte || "GB".equals(unit) || "TB".equals(unit)) {
            return (new DecimalFormat("#.##")).format(result) + " " + unit;
        }

        return (new DecimalFormat("#")).format(result) + " " + unit;
    }

    public static int getAppIcon(Context context) {
        if (context == null) {
            // 0 is returned for a null context, a missing package manager, no application info or
            // any lookup error.
            return 0;
        }
        try {
            ApplicationInfo applicationInfo = null;
            PackageManager packageManager = context.getPackageManager();
            String pkgName = context.getPackageName();
            if (packageManager != null) {
                applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
            }
            if (applicationInfo != null) {
                return applicationInfo.icon;
            }
        } catch (Throwable e) {

        }
        return 0;
    }
}
