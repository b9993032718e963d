package com.ss.android.socialbase.downloader.depend;

import org.json.JSONObject;

/* Stand-in for the maker's downloader (see Downloader): the settings it reads. */
public interface IDownloadSettings {
    JSONObject get();
}
