package com.bytedance.ttgame.module.share.api.entity

/**
 * Where the download of a remote file that a share needs stands. The share SDK here downloads
 * nothing, so it names no stage.
 */
enum class TTShareDownloadStatus
