package com.bytedance.ttgame.module.screenrecord

import androidx.annotation.Keep

/**
 * The editor's resource zip as local/resource names it: where to fetch it, its version stamp and
 * its size in bytes.
 */
@Keep
data class EditorRes(
    val url: String,
    val timestamp: Long,
    val size: Long
)
