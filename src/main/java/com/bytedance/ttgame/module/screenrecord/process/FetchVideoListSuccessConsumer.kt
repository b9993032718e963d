/*
 * Passes the fetched ReplayVideoInfo list through unchanged with WrapperGSDKError.toSuccess();
 * together with FetchVideoListErrorConsumer it gives FetchVideoListCallback one onResult form for
 * both outcomes.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.FetchVideoListCallback
import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo

import io.reactivex.functions.Consumer

/**
 * 拉取视频列表success
 */
internal class FetchVideoListSuccessConsumer(private val callback: FetchVideoListCallback) :
    Consumer<List<ReplayVideoInfo>> {
    override fun accept(replayVideoInfoList: List<ReplayVideoInfo>) {
        //转换，对外提供统一 GSDKError
        callback.onResult(WrapperGSDKError.toSuccess(), replayVideoInfoList)
    }
}
