/*
 * Carries one replay video's metadata, as built field by field from a VideoInfo.
 */
package com.bytedance.ttgame.module.screenrecord.bridge.model

/**
 * The first ten fields and localPath are nullable, and the last four are var, so they can be
 * reassigned after construction.
 */
data class GMReplayVideo(
    val gAid: String?, val shareId: String?, val vid: String?, val playUrl: String?,
    val videoType: Int?, val coverUrl: String?, val reward: Long?, val isShared: Boolean?,
    val createTime: Long?, val taskId: String?, val editType: Int, val editMode: Int,
    val status: Int, val storageState: Int, val localPath: String?, val size: Long,
    var duration: Long, var videoName: String, var templateExtra: String, var md5: String
)
