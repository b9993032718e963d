package com.bytedance.crash.runtime;

import android.os.Handler;
import android.os.HandlerThread;

/* Stand-in for the maker's crash SDK (Npth): called members only. */
public final class n {
    private static volatile Handler handler;

    public static synchronized Handler getDefaultHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("npth-default");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
