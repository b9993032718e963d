package com.ss.android.common.applog;

import android.os.Handler;
import android.os.HandlerThread;

/* Stand-in for the maker's event-log SDK (AppLog): called members only. */
public final class TeaThread {
    private static volatile TeaThread instance;
    private final Handler handler;

    private TeaThread() {
        HandlerThread thread = new HandlerThread("TeaThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static TeaThread getInst() {
        if (instance == null) {
            synchronized (TeaThread.class) {
                if (instance == null) {
                    instance = new TeaThread();
                }
            }
        }
        return instance;
    }

    public void post(Runnable r) {
        handler.post(r);
    }
}
