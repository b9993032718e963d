package com.ss.android.socialbase.downloader.depend;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

/* Stand-in for the maker's downloader (see Downloader): the HTTP client a host hands it. */
public interface IDownloadHttpService {
    /** A GET of url with the given request headers; the caller closes the response. */
    Response get(String url, Map<String, String> headers, long connectTimeoutMs, long ioTimeoutMs)
            throws IOException;
}
