/*
 * Groups one vid's review status, its video infos and an optional original info.
 */
package com.bytedance.ttgame.module.videoupload.api

data class BatchGetResult(
    val vid: String,
    val reviewStatus: Int,
    val videoInfos: List<VideoInfo>,
    val originalVideoInfo: VideoInfo?,
)
