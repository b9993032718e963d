/*
 * Maps the CP JSON upload response into the AiBuildInfoList stream or a NO_HIGHLIGHT failure. It
 * first reports the outcome through getCutInfoFinish for every response. It then logs a "check"
 * event on the parent's process task, which is skipped when that task is null. Elapsed time is
 * counted from the parent's stMills.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.getCutInfoFinish

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class VideoNetUploadCpJsonFlatMapper(
    private val parent: VideoNetUploadCpJsonMapper
) : Function<UploadJsonResponse, ObservableSource<out AiBuildInfoList>> {

    override fun apply(it: UploadJsonResponse): ObservableSource<out AiBuildInfoList> {
        // Runs before the success check, so both good and bad responses are reported.
        getCutInfoFinish(
            code = it.code,
            result = "msg:${it.message}, logId:${it.logId}"
        )
        // Success needs both code 0 and non-null data. Any other response takes the error branch
        // and gets result code 70 in the monitor.
        val observableResponse = if (it.code == 0 && it.data != null) {
            parent.processTask?.let { p ->
                val now = System.currentTimeMillis()
                p.debugProcessMonitor(
                    event = "check",
                    status = 2,
                    duration = now - parent.stMills,
                    extra = "logId: ${it.logId}"
                )
            }
            Observable.just(it.data)
        } else {
            parent.processTask?.let { p ->
                val now = System.currentTimeMillis()
                p.debugProcessMonitor(
                    event = "check",
                    status = 2,
                    resultCode = 70,
                    duration = now - parent.stMills,
                    extra = "logId: ${it.logId}, response: $it"
                )
            }
            // Code -5000 is turned into its own wrapper error with extra code -121001. Every other
            // failing code goes through the shared network error conversion.
            val e = if (it.code == -5000) {
                WrapperGSDKError(
                    code = -121001,
                    additionalInfo = "logId:${it.logId}"
                )
            } else {
                NetCommonError.toGSDKError(it.code, it.message, it.logId)
            }

            // The failure is emitted as an error Observable rather than thrown, so the flatMap
            // downstream ends with this PostProcessException.
            Observable.error<AiBuildInfoList>(
                PostProcessException(
                    PostProcessError.NO_HIGHLIGHT,
                    70,
                    gsdkError = e
                )
            )
        }
        return observableResponse
    }
}
