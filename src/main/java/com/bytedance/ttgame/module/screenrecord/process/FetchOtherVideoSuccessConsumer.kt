/*
 * Delivers a fetched VideoInfoData together with WrapperGSDKError.toSuccess(), mirroring
 * FetchOtherVideoErrorConsumer so the callback always gets both an error value and a data object.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.FetchOtherVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.VideoInfoData

import io.reactivex.functions.Consumer

internal class FetchOtherVideoSuccessConsumer(private val callback: FetchOtherVideoCallback) :
    Consumer<VideoInfoData> {
    override fun accept(videoInfoData: VideoInfoData) {
        callback.onResult(WrapperGSDKError.toSuccess(), videoInfoData)
    }
}
