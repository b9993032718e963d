/*
 * Checks one poll of the server's processed-video status and either emits the video list or fails
 * with a PostProcessException. Whether the poll failed is decided first and written into the
 * shared BooleanRef, which the code that passed it in can read afterwards. This method never
 * resets the flag, and a flag that is already true also forces the failure branch. In that branch
 * a labeled run block picks exactly one cause, in priority order: server code, empty list, a video
 * with retCode -1 or -100, otherwise timeout. On success, the first video's progress goes to the
 * optional callback.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.getRemoteStatusFinish
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.collections.first
import kotlin.jvm.internal.Ref

class QueryProcessedVideoOnceMapper(private val fail: Ref.BooleanRef, private val callback: IProgressableInner?) :
    Function<ProcessedVideosResponse, ObservableSource<out List<ProcessedVideos>>> {

    override fun apply(it: ProcessedVideosResponse): ObservableSource<out List<ProcessedVideos>> {
        // Null data and an empty video list both count as failure.
        if (it.data?.videos.isNullOrEmpty()) {
            fail.element = true
        } else {
            // Only the first video's retCode decides failure at this point, while the failure
            // branch below searches every video for the same two codes.
            val retCode = it.data!!.videos.first().retCode
            if (retCode == -1 || retCode == -100) {
                fail.element = true
            }
        }

        return if (fail.element) {

            // The base error depends on the server code. A non-zero code wraps the server's code,
            // message and logId; otherwise WrapperGSDKError(-129999) is the base, which the cases
            // below refine.
            var finalGSDKError = if (it.code != 0) NetCommonError.toGSDKError(
                it.code, it.message, it.logId
            ) else WrapperGSDKError(-129999)
            var finalErrorTypeValue = PostProcessError.OTHER_ERROR
            var finalErrorStageValue = 0
            // return@lit leaves only this run block, not apply, so one cause is kept and the
            // report below still runs. For example, code 0 with an empty list stops at stage 90,
            // with -1005 passed to fromExtraCode.
            run lit@{
                // A server error outranks every other cause and keeps the wrapped server error,
                // with stage 131.
                if (it.code != 0) {
                    finalErrorTypeValue = PostProcessError.OTHER_ERROR
                    finalErrorStageValue = 131
                    return@lit
                }
                if (it.data?.videos.isNullOrEmpty()) {
                    Util.debugMonitor(
                        "event_query",
                        1,
                        "no videos replied.",
                        stage = 90
                    )
                    finalGSDKError = finalGSDKError.fromExtraCode(-1005)
                    finalErrorTypeValue = PostProcessError.UPLOAD_TO_SERVER_CONVERT_ERROR
                    finalErrorStageValue = 90
                    return@lit
                }
                // Reached only with a non-empty list. A retCode of -1 or -100 on any video, not
                // just the first, selects stage 91.
                val retVideo = it.data!!.videos.find { item ->
                    item.retCode == -1 || item.retCode == -100
                }

                if (retVideo != null) {
                    Util.debugMonitor(
                        "event_query",
                        1,
                        "Find on video convert fail, retCode: ${retVideo.retCode}.",
                        stage = 91
                    )
                    finalGSDKError = finalGSDKError.fromCode(-121002)
                    finalErrorTypeValue = PostProcessError.UPLOAD_TO_SERVER_CONVERT_ERROR
                    finalErrorStageValue = 91
                    return@lit
                }
                // Reached only when the code is 0, videos are present and none has retCode -1 or
                // -100. That means the flag was already true on entry, and the case is reported as
                // a timeout with stage 92.
                Util.debugMonitor("event_query", 1, "timeout", stage = 92)
                finalGSDKError = finalGSDKError.fromCode(-1006)
                finalErrorTypeValue = PostProcessError.UPLOAD_TO_SERVER_TIME_OUT
                finalErrorStageValue = 92
            }
            // Both branches report the remote status result before emitting: server_error here and
            // success below.
            getRemoteStatusFinish("server_error", 1)
            Observable.error(
                PostProcessException(
                    error = finalErrorTypeValue,
                    reasonCode = finalErrorStageValue,
                    gsdkError = finalGSDKError
                )
            )
        } else {
            // The flag is false here, so the list is non-empty and the first video's retCode is
            // neither -1 nor -100.
            val progress = it.data!!.videos.first().progress
            Util.debugLog("queryProcessedVideoOnce, progress = $progress")
            // With a null callback no progress is reported, but the list is still emitted.
            callback?.onProgress(progress)
            Util.debugMonitor("event_query", 0)
            getRemoteStatusFinish("success", 1)
            Observable.just(it.data!!.videos)
        }
    }
}
