/*
 * Turns an activity-info upload response into a Single of its uploadId, or into an error with
 * reason code 139, logging the outcome under "upload_activity_info".
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal object VideoNetUploadActivityInfoMapper :
    Function<UploadVidResponse, SingleSource<out String>> {

    override fun apply(it: UploadVidResponse): SingleSource<out String> {
        val data = it.data
        // All three conditions must hold for success. Code 0 with a null data, or with a retCode
        // other than 1, still goes to the error branch.
        return if (it.code == 0 && data != null && data.retCode == 1) {
            Util.debugMonitor("upload_activity_info", 0, logId = "logId: ${it.logId}")
            Single.just(it.data!!.uploadId)
        } else {
            Util.debugMonitor(
                "upload_activity_info", 1,
                logId = "code: ${it.code}, logId: ${it.logId}"
            )
            // Nothing is thrown here: the failure is returned as an error Single, which the
            // flatMap-style caller passes downstream.
            Single.error(
                PostProcessException(
                    reasonCode = 139,
                    gsdkError = NetCommonError.toGSDKError(it.code, it.message, it.logId)
                )
            )
        }
    }
}
