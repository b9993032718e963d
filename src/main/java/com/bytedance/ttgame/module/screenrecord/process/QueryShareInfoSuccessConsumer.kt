/*
 * When the share-info query succeeds, this reports a success error to the callback along with the
 * response's info and share id. Each of these is replaced by an empty string when null, so the
 * callback never receives a null string.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.QueryShareInfoCallback
import com.bytedance.ttgame.module.screenrecord.net.ShareInfoResponseData

import io.reactivex.functions.Consumer

class QueryShareInfoSuccessConsumer(
    private val callback: QueryShareInfoCallback
) :Consumer<ShareInfoResponseData> {
    override fun accept(data: ShareInfoResponseData) {
        val err = WrapperGSDKError.toSuccess()
        val info = data.info ?: ""
        val shareId = data.shareId ?: ""
        callback.onResult(err, info, shareId)
    }

}
