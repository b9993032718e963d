/*
 * When the share-info query fails, this passes the mapped post-process error to the callback, with
 * empty strings for both info and share id.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.QueryShareInfoCallback

import io.reactivex.functions.Consumer

class QueryShareInfoErrorConsumer(private val callback: QueryShareInfoCallback): Consumer<Throwable> {
    override fun accept(error: Throwable) {
        callback.onResult(PostRecordProcessor.getPostProcessGSDKError(error),"","")
    }

}
