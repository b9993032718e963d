/*
 * Module service for sharing a video file given by path, with server and role ids, optional
 * hashtags and a TTShareEventCallback.
 */
package com.bytedance.ttgame.module.screenrecord.api

import android.app.Activity
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback

interface IReplayShareService : IModuleApi {

    fun shareVideo(
        activity: Activity, path: String, aid: String, shareId: String,
        serverId: Int, roleId: String, hashTag: ArrayList<String>?,
        callback: TTShareEventCallback
    )

    /**
     * Adds a nullable text and a withAnchor flag to the shareVideo parameters. hashTag stays a
     * nullable ArrayList in both methods.
     */
    fun shareVideoBehind(
        activity: Activity, path: String, aid: String, shareId: String,
        serverId: Int, roleId: String, text : String?, hashTag: ArrayList<String>?,
        withAnchor : Boolean,callback: TTShareEventCallback
    )

    fun shareBehindEnable() : Boolean


}
