/*
 * Polls the processed-videos query until every video in the response has finished or the job
 * fails, and turns the final response into a list of DownloadedVideo for the waiting Single. State
 * is shared through the Ref holders: the filter block writes fail, succ, count, reasonCode,
 * gsdkError and logId on each response, and takeUntil and both terminal handlers read them. When a
 * process task is given, a task-status observer is started first and ended in both the success and
 * error handlers. The loop's Disposable is kept in loopDisposable.
 */
package com.bytedance.ttgame.module.screenrecord.net

import android.util.Base64

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.SingleDataObserver
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.Disposable

import kotlin.jvm.internal.Ref
import kotlin.text.Charsets

internal class VideoNetQueryProcessedVideosSubscriber(
    val processTask: HighlightProcessTask?,
    val taskStatusObserver: Ref.ObjectRef<SingleDataObserver<Boolean>?>,
    val loopDisposable: Ref.ObjectRef<Disposable?>,
    val reasonCode: Ref.IntRef,
    val gsdkError: Ref.ObjectRef<Any>,
    val params: Map<String, String>,
    val fail: Ref.BooleanRef,
    val succ: Ref.BooleanRef,
    val logId: Ref.ObjectRef<String>,
    val count: Ref.IntRef,
    val callback: IProgressableInner?
) : SingleOnSubscribe<List<DownloadedVideo>> {

    override fun subscribe(emitter: SingleEmitter<List<DownloadedVideo>>) {
        // With a null processTask no status observer is created, so taskStatusObserver keeps
        // whatever it held and the endObserve calls below act on that.
        processTask?.let { process ->
            val ob = QueryProcessedVideosObserver(
                process,
                process.mTaskStatusChangedLiveData,
                process.mMainHandler,
                this,
                emitter
            )
            // Stored in the shared ref so that the success and error handlers can stop the same
            // observer.
            taskStatusObserver.element = ob
            ob.startObserve()
        }

        // repeatWhen re-issues the query each time it completes, paced by ProcessingIntervalDelay.
        // takeUntil passes each response on first and then checks the flags, so it sees the values
        // the filter just set for that same response. That lets the final response reach subscribe
        // before the loop completes.
        loopDisposable.element = VideoNet.request.queryProcessedVideosV2(params)
            .repeatWhen(ProcessingIntervalDelay)
            .takeUntil { fail.element || succ.element }
            .filter { response ->
                Util.debugLog("Looper Query: $response")

                val data = response.data
                // Reset on every poll, so a successful final response leaves reasonCode at 0.
                reasonCode.element = 0
                logId.element = "logId: ${response.logId}"
                if (response.code == 0 && data != null) {
                    val videos = data.videos
                    if (!videos.isNullOrEmpty()) {
                        // retCode 100 marks a finished video, -100 / -1 a failed one
                        val allSucc = videos.all { it.retCode == 100 }
                        // Example: retCodes [100, 100] count as success; [100, 50] fall through to
                        // the in-progress check; [100, -1] is a failure.
                        if(allSucc) {
                            succ.element = true
                        } else {
                            // Failure is assumed first and cleared below only when the job is
                            // still running and under the poll limit.
                            fail.element = true
                            val target = videos.firstOrNull { it.retCode == -100 || it.retCode == -1 }
                            when (target != null) {
                                true -> {
                                    reasonCode.element = 91
                                    // gsdkError.element must already hold a WrapperGSDKError here,
                                    // or the cast throws. Its extra code is replaced and the
                                    // current logId string is attached.
                                    gsdkError.element = (gsdkError.element as WrapperGSDKError).fromExtraCode(
                                        -121002, logId.element
                                    )
                                }
                                else -> {
                                    // give up after 120 polls
                                    if ((count.element++) >= 120) {
                                        reasonCode.element = 92
                                        gsdkError.element = (gsdkError.element as WrapperGSDKError).fromExtraCode(
                                            -1006, logId.element
                                        )
                                    } else {
                                        // Clearing fail marks this response as still in progress:
                                        // nothing is thrown and the filter returns false, so
                                        // polling goes on.
                                        fail.element = false
                                        // Reports the mean of the per-video progress values.
                                        // Example: progress 40 and 60 reports 50.0.
                                        callback?.onProgress(
                                            videos.map { it.progress }.average().toFloat()
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        // A successful code with an empty or null video list is treated as a
                        // failure, with the same reason code as a failed response.
                        fail.element = true
                        reasonCode.element = 131
                        gsdkError.element = NetCommonError.toGSDKError(response.code, response.message, response.logId)
                    }
                } else {
                    fail.element = true
                    reasonCode.element = 131
                    gsdkError.element = NetCommonError.toGSDKError(response.code, response.message, response.logId)
                }
                if (fail.element) {
                    // Throwing inside the filter ends the stream with an error. The error handler
                    // receives this exception carrying the reason code and error from this poll.
                    throw PostProcessException(
                        reasonCode = reasonCode.element,
                        gsdkError = gsdkError.element as WrapperGSDKError
                    )
                }
                // fail is false at this point, so this is just succ. Responses still in progress
                // are dropped, and only the finished one reaches the success handler.
                fail.element || succ.element
            }.subscribe({ response ->
                taskStatusObserver.element?.endObserve()
                Util.debugMonitor("event_query", 0, logId = logId.element)
                processTask?.mProcessTracker?.processEnd()
                // The success flag is only set when data is non-null, so this assertion holds for
                // every response the filter lets through.
                val data = response.data!!
                val videos = data.videos.map {
                    // Each video URL arrives Base64-encoded and is decoded into a UTF-8 string
                    // before it is wrapped.
                    val url = String(Base64.decode(it.url, Base64.DEFAULT), Charsets.UTF_8)
                    DownloadedVideo(it.vid, it.aid, it.shareId, url, it.type, "", it.roundId, it.coverUrl, "",
                        it.templateExtra, it.md5
                    )
                }
                emitter.onSuccess(videos)
            }, {
                taskStatusObserver.element?.endObserve()
                Util.debugMonitor("event_query", 1, logId = logId.element)
                // The cast needs gsdkError to hold a GSDKError. Errors raised by the request
                // itself, not by the filter, reuse whatever value the ref held before.
                processTask?.mProcessTracker?.processEnd(reasonCode.element, gsdkError.element as GSDKError)
                // Forwards the original throwable, such as the PostProcessException thrown in the
                // filter, to the Single's subscriber.
                emitter.onError(it)
            })
    }
}
