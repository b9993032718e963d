package com.bytedance.ttgame.module.screenrecord

/**
 * Holds a video's duration, width and height as plain integers.
 */
data class VEVideoInfo(
    val duration: Int,
    val width: Int,
    val height: Int
)
