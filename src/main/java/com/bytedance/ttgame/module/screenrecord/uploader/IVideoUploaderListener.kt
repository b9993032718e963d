/*
 * Receives progress, an error code, or the vid when an upload succeeds.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

interface IVideoUploaderListener {
    fun onError(errorCode: Long)
    fun onSuccess(vid: String)
    fun onProgress(progress: Float)
}
