package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.IDownloadHttpService;
import com.ss.android.socialbase.downloader.depend.IDownloadMonitorListener;
import com.ss.android.socialbase.downloader.depend.IDownloadSettings;

/* Stand-in for the maker's downloader (see Downloader): what Downloader.init gets. */
public class DownloaderBuilder {
    final Context context;
    IDownloadMonitorListener monitorListener;
    IDownloadHttpService httpService;
    IDownloadSettings downloadSetting;

    public DownloaderBuilder(Context context) {
        this.context = context;
    }

    public DownloaderBuilder downloadMonitorListener(IDownloadMonitorListener listener) {
        this.monitorListener = listener;
        return this;
    }

    public DownloaderBuilder httpService(IDownloadHttpService service) {
        this.httpService = service;
        return this;
    }

    public DownloaderBuilder downloadSetting(IDownloadSettings settings) {
        this.downloadSetting = settings;
        return this;
    }
}
