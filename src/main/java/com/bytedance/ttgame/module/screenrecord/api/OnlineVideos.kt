/*
 * Online video list result; by default it carries GSDKError(0, "success") and an empty array.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

data class OnlineVideos(val gsdkError: GSDKError = GSDKError(0,"success"),
                        var videoList:Array<ConvertResult> = arrayOf())
