/*
 * Carries the inputs for one upload task, including the listener that is handed its outcome.
 */
package com.bytedance.ttgame.module.videoupload.api

import java.util.UUID

data class VideoUploadConfig @JvmOverloads constructor(
        val taskID: String = UUID.randomUUID()
            .toString(),
        val reviewStrategy: Int,
        val videoPath: String,
        val serverID: Int,
        val roleID: String,
        val extra: String?,
        val title: String?,
        val defaultPostUrl: String?,
        val listener: IVideoUploadListener
)
