/*
 * Callback contract for the lifecycle events of one download; each event hands the implementing
 * listener that download's DownloadInfo.
 */
package com.bytedance.hades.downloader.api.listener;

import androidx.annotation.Keep;

import com.bytedance.hades.downloader.api.data.DownloadInfo;

@Keep public interface IDownloadListener {
    void OnPrepare(DownloadInfo downloadInfo);
    void OnStart(DownloadInfo downloadInfo);
    void OnPause(DownloadInfo downloadInfo);
    void OnProgress(DownloadInfo downloadInfo);
    void OnSuccess(DownloadInfo downloadInfo);
    void OnFail(DownloadInfo downloadInfo);
    void OnCancel(DownloadInfo downloadInfo);
}
