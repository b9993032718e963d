/*
 * Delivers a GSDKError together with the fetched list of ReplayVideoInfo.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

interface FetchVideoListCallback {
    fun onResult(gsdkError: GSDKError, videoList: List<ReplayVideoInfo>)
}
