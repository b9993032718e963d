/*
 * Reports float progress, failure with a Long code and an isVideosFail flag that defaults to
 * false, or success with a list of tosKeys.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

interface UploadVideosCallback {

    fun onProgress(progress: Float)
    fun onFail(errorCode: Long, isVideosFail: Boolean = false)
    fun onSuccess(tosKeys: List<String>)
}
