/*
 * One callback for each task event, and every callback receives the full status snapshot taken at
 * that moment.
 */
package com.bytedance.ttgame.module.download.api

interface IDownloadListener {

    fun onStart(statusInfo: DownloadStatusInfo)

    fun onPause(statusInfo: DownloadStatusInfo)

    fun onProgress(statusInfo: DownloadStatusInfo)

    fun onSuccess(statusInfo: DownloadStatusInfo)

    fun onFailed(statusInfo: DownloadStatusInfo)

    fun onDelete(statusInfo: DownloadStatusInfo)
}
