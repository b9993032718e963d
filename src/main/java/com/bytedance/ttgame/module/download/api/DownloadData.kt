package com.bytedance.ttgame.module.download.api

/**
 * A download as queryDownloadInfo(url) reports it: the status codes of DownloadStatusInfo, the
 * file's full path, and the error code and message of a failed one (0 and "" otherwise).
 */
data class DownloadData(
    val url: String?,
    val status: Int,
    val progress: Float,
    val downloadedSize: Long,
    val totalSize: Long,
    val path: String,
    val errorCode: Int,
    val errorMessage: String
)
