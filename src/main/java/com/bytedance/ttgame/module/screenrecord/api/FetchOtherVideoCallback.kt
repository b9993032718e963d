/*
 * Delivers a GSDKError together with the fetched VideoInfoData.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

interface FetchOtherVideoCallback {
    fun onResult(gsdkError: GSDKError, videoInfoData: VideoInfoData)
}
