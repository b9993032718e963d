package com.ss.android.socialbase.downloader.depend;

import org.json.JSONObject;

/* Stand-in for the maker's downloader (see Downloader): hears how each download ended. */
public interface IDownloadMonitorListener {
    /** status 0 is success; data holds the url, bytes, duration and error code. */
    void monitorEvent(String serviceName, int status, JSONObject data);
}
