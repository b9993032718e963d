/*
 * Listener for a video download with four methods, each receiving a VideoStatusInfo: progress,
 * success, deleted and failed.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface IDownloadCallback {

    fun onProgress(statusInfo: VideoStatusInfo)

    fun onSuccess(statusInfo: VideoStatusInfo)

    fun onDeleted(statusInfo: VideoStatusInfo)

    fun onFailed(statusInfo: VideoStatusInfo)
}
