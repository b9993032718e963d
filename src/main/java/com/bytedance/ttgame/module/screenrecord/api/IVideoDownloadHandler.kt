/*
 * Handle for one video download: query status, start, delete, and subscribe or unsubscribe a
 * callback.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface IVideoDownloadHandler {

    fun queryDownloadInfo(): VideoStatusInfo?

    fun start()

    fun delete()

    fun subscribe(downloadCallback: IDownloadCallback)

    fun unSubscribe()
}
