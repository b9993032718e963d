package com.ss.android.pushmanager.client;

import android.content.Context;

/*
 * Stand-in for the maker's push SDK: the main process's notes to the push processes, kept where
 * both read them (the shared preferences "push_client").
 */
public final class b {
    private static final b INSTANCE = new b();

    public static b getInstance() {
        return INSTANCE;
    }

    public void notifyAllowNetwork(Context context, boolean allow) {
        put(context, "allow_network", allow);
    }

    public void notifyShutPushOnStopService(Context context, boolean shut) {
        put(context, "shut_push_on_stop_service", shut);
    }

    public void notifyAppForeground(Context context, boolean foreground) {
        put(context, "app_foreground", foreground);
    }

    private static void put(Context context, String key, boolean value) {
        context.getSharedPreferences("push_client", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    private b() {
    }
}
