/*
 * Reports the single error-code outcome of deleting cloud videos by alias.
 */
package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

interface DeleteCloudVideoCallback {
    fun onResult(recordError: CloudRecordError)
}
