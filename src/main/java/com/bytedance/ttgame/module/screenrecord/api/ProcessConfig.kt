/*
 * Holds the inputs for processing a recording, from media paths and offsets to upload limits.
 */
package com.bytedance.ttgame.module.screenrecord.api

import kotlin.jvm.JvmOverloads

/**
 * Java callers get overloads that omit defaulted parameters, starting from the last one.
 */
data class ProcessConfig @JvmOverloads constructor(
        var infoJson: String,
        var cutMode: CutMode?,
        var videoPath: String?,
        var audioPath: String? = null,
        var serverId: Int,
        var roleId: String?,
        var uploadMaxSpeed: Int,
        var audioOffset: Long = 0L,
        var videoOffset: Long = 0L,
        var picturePathMap: Map<String, String>? = null,
        var extraInfo: String? = "{}" // 录像片段额外信息
)
