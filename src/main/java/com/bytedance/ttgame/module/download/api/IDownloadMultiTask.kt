/*
 * Controls a group made from a DownloadMultiConfig: start, pause and delete act on all of its
 * files, and a single listener hears them.
 */
package com.bytedance.ttgame.module.download.api

import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener

/**
 * Several downloads run as one: the listener hears their sum, and success once every file is
 * there.
 */
interface IDownloadMultiTask {

    fun start()

    fun pause()

    fun delete(clearFile: Boolean)

    fun subscribe(listener: IDownloadMultiListener)

    fun unSubscribe()
}
