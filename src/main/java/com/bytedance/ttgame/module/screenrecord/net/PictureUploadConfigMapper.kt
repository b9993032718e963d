/*
 * Unwraps an upload-config server response into a Single. It emits the data when code is 0 and
 * data is present, and it reports status 0 or 1 to Util.debugMonitor under "picture_config".
 * Otherwise it fails with a PostProcessException with reason code 136 and a GSDK error built from
 * the code, message and logId.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal object PictureUploadConfigMapper : Function<BaseResponse<PictureUploadConfigResponseData>, SingleSource<out PictureUploadConfigResponseData>> {
    override fun apply(it: BaseResponse<PictureUploadConfigResponseData>): SingleSource<out PictureUploadConfigResponseData> {
        return if (it.code == 0 && it.data != null) {
            Util.debugMonitor("picture_config", 0, msg = "logId: ${it.logId}")
            Single.just(it.data!!)
        } else {
            // A response with code 0 but null data also ends here, so the logged code alone can
            // read 0 on a failure.
            Util.debugMonitor("picture_config", 1, msg = "code: ${it.code}, logId: ${it.logId}")
            Single.error(
                PostProcessException(
                    reasonCode = 136,
                    gsdkError = NetCommonError.toGSDKError(it.code, it.message, it.logId)
                )
            )
        }
    }
}
