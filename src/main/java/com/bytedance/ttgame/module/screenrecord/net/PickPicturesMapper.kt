/*
 * Turns a picture-pick server response into a Single. On success it carries the response data; on
 * failure it carries a PostProcessException. Each outcome is reported to Util.debugMonitor under
 * "check_picture" with status 0 or 1.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal object PickPicturesMapper : Function<BaseResponse<PicturePickResponseData>, SingleSource<out PicturePickResponseData>> {
    override fun apply(it: BaseResponse<PicturePickResponseData>): SingleSource<out PicturePickResponseData> {
        // Success needs code 0, non-null data and a non-empty pickedList. For example, code 0 with
        // an empty or null list still fails with reason code 135.
        return if (it.code == 0 && it.data != null && !it.data!!.pickedList.isNullOrEmpty()) {
            Util.debugMonitor("check_picture", 0, msg = "logId: ${it.logId}")
            Single.just(it.data!!)
        } else {
            Util.debugMonitor("check_picture", 1, msg = "code: ${it.code}, logId: ${it.logId}")
            Single.error(
                PostProcessException(
                    reasonCode = 135,
                    gsdkError = NetCommonError.toGSDKError(it.code, it.message, it.logId)
                )
            )
        }
    }
}
