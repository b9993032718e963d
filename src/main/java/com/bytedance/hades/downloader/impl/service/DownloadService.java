/*
 * Android service shell that hands its lifecycle callbacks to the handler obtained from
 * DownloadComponentManager, and stops itself at once if the downloader has not been initialized.
 */
package com.bytedance.hades.downloader.impl.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bytedance.hades.downloader.impl.DownloaderImpl;
import com.bytedance.hades.downloader.impl.notification.DownloadComponentManager;

import java.lang.ref.WeakReference;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    protected IDownloadServiceHandler downloadServiceHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before the initialization check so the application context is available even when
        // the service stops right away.
        DownloadComponentManager.setAppContext(this);
        if (!DownloaderImpl.isInitialized()) {
            Log.w(TAG, "onCreate: Downloader not Initialized, return!");
            // Leaves downloadServiceHandler null, so onBind returns null and the later callbacks
            // skip the handler.
            stopSelf();
            return;
        }

        downloadServiceHandler = DownloadComponentManager.getDownloadServiceHandler();
        downloadServiceHandler.setDownloadService(new WeakReference<>(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (downloadServiceHandler != null) {
            return downloadServiceHandler.onBind(intent);
        }

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!DownloaderImpl.isInitialized()) {
            Log.w(TAG, "onStartCommand: Downloader not Initialized, return!");
            stopSelf();
            // START_NOT_STICKY tells the system not to recreate the service after killing it.
            return START_NOT_STICKY;
        }

        if (downloadServiceHandler != null) {
            // The main-thread hook runs before the regular onStartCommand callback for every start
            // request.
            downloadServiceHandler.onStartCommandOnMainThread();
            downloadServiceHandler.onStartCommand(intent, flags, startId);
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (downloadServiceHandler != null) {
            downloadServiceHandler.onDestroy();
            // Dropped after forwarding so no later callback reaches the handler once the service
            // is destroyed.
            downloadServiceHandler = null;
        }
        super.onDestroy();
    }
}
