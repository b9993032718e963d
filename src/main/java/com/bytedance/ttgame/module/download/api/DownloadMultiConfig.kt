package com.bytedance.ttgame.module.download.api

/**
 * The files of a multi task. With autoResume, the files that failed start again when the network
 * comes back.
 */
class DownloadMultiConfig @JvmOverloads constructor(
    val configList: List<DownloadConfig>,
    val autoResume: Boolean = false
)
