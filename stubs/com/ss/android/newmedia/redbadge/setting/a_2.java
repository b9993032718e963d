package com.ss.android.newmedia.redbadge.setting;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Stand-in for the maker's push SDK: the desktop red badge settings, kept in the shared
 * preferences "push_red_badge" that the push processes read.
 */
public final class a_2 {
    private static volatile a_2 instance;
    private final SharedPreferences preferences;

    private a_2(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("push_red_badge", Context.MODE_PRIVATE);
    }

    public static a_2 getInstance(Context context) {
        if (instance == null) {
            synchronized (a_2.class) {
                if (instance == null) {
                    instance = new a_2(context);
                }
            }
        }
        return instance;
    }

    public void setIsDesktopRedBadgeShow(boolean show) {
        preferences.edit().putBoolean("is_desktop_red_badge_show", show).apply();
    }

    public void setDesktopRedBadgeArgs(String args) {
        preferences.edit().putString("desktop_red_badge_args", args).apply();
    }
}
