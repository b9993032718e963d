/*
 * Extends IProgressableInner with three outcome calls: success with a string-to-string map,
 * interruption with no data, and an error with a Long code and message.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import com.bytedance.ttgame.module.screenrecord.IProgressableInner

interface UploadCallback : IProgressableInner {
    fun onSuccess(fileIdMap: HashMap<String, String>)
    fun onInterrupt()
    fun onError(errorCode: Long, msg: String)
}
