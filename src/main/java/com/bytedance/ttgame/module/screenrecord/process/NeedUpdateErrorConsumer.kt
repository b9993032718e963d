/*
 * Turns an Rx error into the module's post-process error through PostRecordProcessor and passes it
 * to the update callback's onError.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback

import io.reactivex.functions.Consumer

class NeedUpdateErrorConsumer(
    private val callback: INeedUpdateCallback
) :Consumer<Throwable> {
    override fun accept(t: Throwable) {
        callback.onError(PostRecordProcessor.getPostProcessGSDKError(t))
    }

}
