/*
 * Callback that reports either a Boolean update flag with a Long size, or a GSDKError.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

interface INeedUpdateCallback {

    fun onResult(needUpdate: Boolean, size: Long)

    fun onError(gsdkError: GSDKError)
}
