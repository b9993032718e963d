/*
 * Reports a failed other-video fetch as a converted WrapperGSDKError paired with a newly
 * default-constructed VideoInfoData, so the callback always receives a data object.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.FetchOtherVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.VideoInfoData

import io.reactivex.functions.Consumer

internal class FetchOtherVideoErrorConsumer(private val callback: FetchOtherVideoCallback) :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback.onResult(PostRecordProcessor.getPostProcessGSDKError(throwable), VideoInfoData())
    }
}
