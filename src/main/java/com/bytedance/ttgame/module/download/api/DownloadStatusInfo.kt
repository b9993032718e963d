/*
 * A snapshot reported by the listener and the task; status holds one of the constants below.
 */
package com.bytedance.ttgame.module.download.api

import com.bytedance.ttgame.base.GSDKError

/**
 * A task's state. status: 0 waiting, 1 downloading, 2 success, 3 failed, 4 paused, 5 deleted.
 * progress runs from 0 to 1; the file is filePath + "/" + fileName.
 */
data class DownloadStatusInfo(
    val status: Int,
    val progress: Float,
    val currentUrl: String?,
    val filePath: String?,
    val fileName: String?,
    val gsdkError: GSDKError?,
    val downloadedSize: Long,
    val totalSize: Long
) {
    companion object {
        /**
         * These values match the numbers in the class comment; code that compares status should
         * use the names, not the numbers.
         */
        const val STATUS_WAITING = 0
        const val STATUS_DOWNLOADING = 1
        const val STATUS_SUCCESS = 2
        const val STATUS_FAILED = 3
        const val STATUS_PAUSED = 4
        const val STATUS_DELETED = 5
    }
}
