/*
 * Unwraps a share-info response. Code 0 with data present emits the data as a Single, and any
 * other case emits a PostProcessException with reason code 140 built from the server code, message
 * and logId. Each branch first reports the query_share_info monitor event with the logId, using 0
 * for success and 1 for failure.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

object QueryShareInfoMapper : Function<BaseResponse<ShareInfoResponseData>, SingleSource<out ShareInfoResponseData>> {
    override fun apply(it: BaseResponse<ShareInfoResponseData>): SingleSource<out ShareInfoResponseData> {
        // Code 0 with null data goes to the error branch, so the Single never succeeds without a
        // value.
        return if (it.code == 0 && it.data != null) {
            Util.debugMonitor(
                "query_share_info",
                value = 0,
                log = "logId: ${it.logId}"
            )
            Single.just(it.data!!)
        } else {
            Util.debugMonitor(
                "query_share_info",
                value = 1,
                log = "logId: ${it.logId}"
            )
            Single.error(
                PostProcessException(
                    reasonCode = 140,
                    gsdkError = NetCommonError.toGSDKError(it.code, it.message, it.logId)
                )
            )
        }
    }
}
