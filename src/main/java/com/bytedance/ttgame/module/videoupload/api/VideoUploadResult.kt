/*
 * Reports an upload's outcome as a status code, video ID, local path and review status.
 */
package com.bytedance.ttgame.module.videoupload.api

data class VideoUploadResult(
    val code: Int,
    val vid: String,
    val videoPath: String,
    val reviewStatus: Int
)
