/*
 * Reports the outcome of deleting a recorded video as one GSDKError.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

interface DeleteVideoRecordCallback {
    fun onResult(gsdkError: GSDKError)
}
