/*
 * Maps any Throwable from the material download stream to a WrapperGSDKError through
 * PostRecordProcessor and reports it to callback.onError.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback

import io.reactivex.functions.Consumer

internal class DownloadMaterialErrorConsumer(private val callback: IDownloadMaterialCallback) :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback.onError(PostRecordProcessor.getPostProcessGSDKError(throwable))
    }
}
