/*
 * Downloads can be driven two ways: through the url-based calls, or through the task objects that
 * obtainDownloadTask and obtainDownloadMultiTask return for starting and following.
 */
package com.bytedance.ttgame.module.download.api

import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * The download module's service. The url calls act on the task that a config with only that url
 * gets; each returns 0.
 */
interface IDownloadService : IModuleApi {

    fun startDownload(configInfo: DownloadConfig, callback: IDownloadListener?): Int

    fun pauseDownload(url: String): Int

    fun resumeDownload(url: String): Int

    fun deleteDownload(url: String): Int

    fun queryDownloadInfo(url: String): DownloadData?

    /** The number of downloads that run at once, kept within 1..20. */
    fun setDownlodingTaskCountMax(maxTaskCount: Int): Boolean

    fun getDownlodingTaskCountMax(): Int

    /** Bytes per second; 0 or less is no limit. */
    fun setThrottleNetSpeed(url: String, throttleNetSpeed: Long)

    /**
     * The returned task is driven through its own start, pause and subscribe.
     */
    fun obtainDownloadTask(downloadConfig: DownloadConfig): IDownloadTask

    fun obtainDownloadMultiTask(downloadMultiConfig: DownloadMultiConfig): IDownloadMultiTask
}
