/*
 * Tracks the lifecycle and foreground state of a DownloadService, holding the service only through
 * a weak reference supplied by setDownloadService. The foreground methods act on that reference
 * and update isServiceForeground. startService(Context) decides whether to launch the service now
 * or retry later through a debounced runnable on the main looper. The protected two-argument
 * startService and the command callbacks are empty here and are the points a subclass overrides.
 */
package com.bytedance.hades.downloader.impl.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import com.bytedance.hades.downloader.impl.notification.DownloadComponentManager;

import java.lang.ref.WeakReference;

@Keep
public class AbsDownloadServiceHandler implements IDownloadServiceHandler {
    private static final String TAG = "AbsDownloadServiceHandler";

    /**
     * Weak so this handler does not keep a destroyed service in memory; null until
     * setDownloadService is called, which turns the foreground methods into no-ops.
     */
    private WeakReference<DownloadService> downloadService;
    /**
     * Read from the main-thread runnable and from other threads, hence volatile; this class only
     * resets it to false, in onDestroy.
     */
    protected volatile boolean isServiceAlive = false;
    protected volatile boolean isServiceForeground;
    /**
     * Set after the first launch attempt, so later calls go through the debounce path instead of
     * launching directly.
     */
    protected volatile boolean isInvokeStartService = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Retries the launch only if the service still is not alive when the delayed post fires.
     */
    private Runnable debounceStartServiceRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isServiceAlive) {
                startService(DownloadComponentManager.getAppContext(), null);
            }
        }
    };

    @Override
    public void setDownloadService(WeakReference<DownloadService> service) {
        downloadService = service;
    }

    @Override
    public void onStartCommandOnMainThread() {

    }

    @Override
    public void startForeground(int id, Notification notification) {
        if (downloadService != null && downloadService.get() != null) {
            Log.i(TAG, "startForeground " +
                    " id = " + id +
                    ", service = " + downloadService.get() +
                    ",  isServiceAlive = " + isServiceAlive);
            try {
                downloadService.get().startForeground(id, notification);
                // Set only after startForeground returns, so a thrown exception leaves the flag
                // unchanged.
                isServiceForeground = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "startForeground: downloadService is null, do nothing!");
        }
    }

    @Override
    public void stopForeground(boolean removeNotification) {
        if (downloadService != null && downloadService.get() != null) {
            Log.i(TAG, "stopForeground " +
                    " service = " + downloadService.get() +
                    ",  isServiceAlive = " + isServiceAlive);
            try {
                // Cleared before the call, so the flag reads false even if stopForeground throws.
                isServiceForeground = false;
                downloadService.get().stopForeground(removeNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isServiceAlive() {
        return isServiceAlive;
    }

    @Override
    public boolean isServiceForeground() {
        return isServiceForeground;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A fresh plain Binder per bind, carrying no methods for clients to call.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        isServiceAlive = false;
    }

    @Override
    public void startService(Context context) {
        if (isServiceAlive) {
            return;
        }

        if (!isInvokeStartService) {
            startService(context == null ? DownloadComponentManager.getAppContext() : context,
                    null);
            isInvokeStartService = true;
        } else {

            // 已经尝试启动过服务，这里去抖后延迟再次尝试启动
            handler.removeCallbacks(debounceStartServiceRunnable);
            // Removing the pending runnable first collapses a burst of calls within 10 ms into one
            // retry, fired 10 ms after the last call.
            handler.postDelayed(debounceStartServiceRunnable, 10);
        }
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {

    }

    protected void startService(Context context, ServiceConnection connection) {

    }
}
