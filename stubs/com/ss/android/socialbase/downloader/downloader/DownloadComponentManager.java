package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.depend.IDownloadSettings;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Stand-in for the maker's downloader (see Downloader): the settings it reads and the pool its
 * downloads run on (5 at once; more wait in the queue).
 */
public final class DownloadComponentManager {
    private static volatile IDownloadSettings downloadSetting;
    private static volatile ThreadPoolExecutor mixExecutor;

    private DownloadComponentManager() {
    }

    public static void setDownloadSetting(IDownloadSettings settings) {
        downloadSetting = settings;
    }

    static JSONObject getSettings() {
        IDownloadSettings settings = downloadSetting;
        JSONObject json = settings == null ? null : settings.get();
        return json == null ? new JSONObject() : json;
    }

    public static ExecutorService getMixDefaultThreadExecutor() {
        if (mixExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if (mixExecutor == null) {
                    mixExecutor = new PoolExecutor(5);
                }
            }
        }
        return mixExecutor;
    }

    /**
     * Android's ThreadPoolExecutor takes a core size above the maximum (the maximum follows);
     * the JVM's refuses it. This pool answers as Android's does, so the host behaves as a device.
     */
    private static final class PoolExecutor extends ThreadPoolExecutor {
        private static final AtomicInteger count = new AtomicInteger();

        PoolExecutor(int size) {
            super(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                    r -> {
                        Thread thread = new Thread(r, "downloader-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    });
        }

        @Override
        public void setCorePoolSize(int corePoolSize) {
            if (corePoolSize > getMaximumPoolSize()) {
                super.setMaximumPoolSize(corePoolSize);
            }
            super.setCorePoolSize(corePoolSize);
        }
    }
}
