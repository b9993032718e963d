/*
 * Turns a video-list failure into a converted WrapperGSDKError plus a new empty ArrayList, so the
 * callback receives a non-null list on the error path too.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.FetchVideoListCallback
import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo

import io.reactivex.functions.Consumer

/**
 * 拉取视频列表 error
 */
internal class FetchVideoListErrorConsumer(private val callback: FetchVideoListCallback) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback.onResult(PostRecordProcessor.Companion.getPostProcessGSDKError(throwable), ArrayList<ReplayVideoInfo>())
    }
}
