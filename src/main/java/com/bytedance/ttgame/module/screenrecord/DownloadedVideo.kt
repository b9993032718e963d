package com.bytedance.ttgame.module.screenrecord

/**
 * Equality covers every field, including localPath and md5, so one vid saved under two paths gives
 * two unequal values.
 */
data class DownloadedVideo(
    // 视频 id
    val vid: String,
    val aid: String,
    // 视频 shareId
    val shareId: String,
    // 视频 url
    val url: String,
    val type: Int,
    // 视频存储本地的路径
    val localPath: String,
    // 视频对应的任务 id
    val taskId: String,
    // 视频封面 url
    val coverUrl: String,
    // 视频封面存储本地的路径
    val coverPath: String,
    // 模板附加信息
    val templateExtra: String,
    val md5: String
)
