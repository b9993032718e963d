/*
 * Callback contract for events of a multi-item download; it mirrors IDownloadListener, but each
 * callback receives a DownloadMultiInfo and there is no prepare stage.
 */
package com.bytedance.hades.downloader.api.listener;

import androidx.annotation.Keep;

import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;

@Keep public interface IDownloadMultiListener {
    void OnMultiStart(DownloadMultiInfo downloadMultiInfo);
    void OnMultiPause(DownloadMultiInfo downloadMultiInfo);
    void OnMultiProgress(DownloadMultiInfo downloadMultiInfo);
    void OnMultiSuccess(DownloadMultiInfo downloadMultiInfo);
    void OnMultiFail(DownloadMultiInfo downloadMultiInfo);
    void OnMultiCancel(DownloadMultiInfo downloadMultiInfo);
}
