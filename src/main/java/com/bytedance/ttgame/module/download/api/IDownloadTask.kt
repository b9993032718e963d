/*
 * The handle of a single download: control calls, one listener slot, and a status snapshot on
 * request.
 */
package com.bytedance.ttgame.module.download.api

/**
 * One download. start() also resumes a paused or failed one; the listener hears its events on a
 * worker thread.
 */
interface IDownloadTask {

    fun start()

    fun pause()

    /** Stops the download and forgets it; clearFile also removes the file and its partial data. */
    fun delete(clearFile: Boolean)

    /** The task has one listener; a later one replaces it. */
    fun subscribe(listener: IDownloadListener)

    /**
     * Clears the listener slot that subscribe filled.
     */
    fun unSubscribe()

    /** Null before the task has been started in this process, or after it was deleted. */
    fun queryDownloadInfo(): DownloadStatusInfo?

    /** Bytes per second; 0 or less is no limit. */
    fun setThrottleNetSpeed(throttleNetSpeed: Long)
}
