/*
 * Online video list callback: progress comes through IProgressable and the list through onResult.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface ShowOnVideoListCallback : IProgressable {

    /**
     * 获取在线视频列表回调
     */
    fun onResult(result: OnlineVideos)

}
