/*
 * Hands the WrapperGSDKError emitted on success straight to callback.onResult, so callers tell
 * success from failure by the error value, not by which method fires.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.DeleteVideoRecordCallback

import io.reactivex.functions.Consumer

internal class DeleteVideoRecordSuccessConsumer(private val callback: DeleteVideoRecordCallback) :
    Consumer<WrapperGSDKError> {

    override fun accept(error: WrapperGSDKError) {
        callback.onResult(error)
    }

}
