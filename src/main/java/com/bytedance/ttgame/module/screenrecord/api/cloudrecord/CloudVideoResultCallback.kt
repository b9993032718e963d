/*
 * Delivers a task's error code, its id and the produced videos.
 */
package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

interface CloudVideoResultCallback {
    fun onResult(
        errorCode: CloudRecordError,
        taskId: String,
        videos: List<CloudRecordResult>
    )
}
