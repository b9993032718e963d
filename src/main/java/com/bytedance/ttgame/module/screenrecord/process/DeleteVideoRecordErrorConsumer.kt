/*
 * Converts a failure from the delete-video stream into a WrapperGSDKError via
 * PostRecordProcessor.getPostProcessGSDKError and reports it through the same onResult used on
 * success.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback

import io.reactivex.functions.Consumer

internal class DeleteVideoRecordErrorConsumer(private val callback: DeleteVideoRecordCallback) :
    Consumer<Throwable> {

    override fun accept(error: Throwable) {
        callback.onResult(PostRecordProcessor.getPostProcessGSDKError(error))
    }

}
