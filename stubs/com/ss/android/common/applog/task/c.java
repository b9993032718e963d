package com.ss.android.common.applog.task;

import android.content.Context;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public final class c {
    private static volatile c instance;
    private static volatile Object taskCallback;
    private final Context context;

    private c(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void registerTaskCallback(Object callback) {
        taskCallback = callback;
    }

    public static c inst(Context context) {
        if (instance == null) {
            synchronized (c.class) {
                if (instance == null) {
                    instance = new c(context);
                }
            }
        }
        return instance;
    }
}
