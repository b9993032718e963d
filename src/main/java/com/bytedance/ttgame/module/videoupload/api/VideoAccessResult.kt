/*
 * Video file path, format, Double size, and nullable width and height.
 */
package com.bytedance.ttgame.module.videoupload.api

data class VideoAccessResult(
    val videoPath: String,
    val videoWidth: Int?,
    val videoHeight: Int?,
    val videoFileFormat: String,
    val videoFileSize: Double
)
