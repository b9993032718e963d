package com.bytedance.ttgame.module.screenrecord.api

/**
 * One produced video as the game receives it: ids, its cloud and local paths and its cover.
 */
data class ConvertResult(
    val aid: String,
    val shareId: String,
    val vid: String,
    val taskId: String,
    val url: String,
    val localPath: String,
    val type: Int,
    val coverUrl: String,
    val coverPath: String,
    val templateExtra: String,
    val md5: String
)
