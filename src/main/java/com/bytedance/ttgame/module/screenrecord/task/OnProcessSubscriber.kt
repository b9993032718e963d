/*
 * Observes the single outcome of a HighlightProcessTask's post-recording processing. On success it
 * sums local video durations and cut lengths, reports them with the elapsed time, converts each
 * DownloadedVideo into a ConvertResult, stores the PostProcessResult on the task and reports
 * SUCCESS. On failure the task's exception check may end handling at once; otherwise it records
 * failure metrics, marks the alias as failed in HighlightManager's maps, may start the next
 * highlight task and reports the error to the task.
 */
package com.bytedance.ttgame.module.screenrecord.task

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.ProgressResult
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.ConvertResult
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * stMills is the start time in milliseconds behind every elapsed time below; event names the
 * monitor event for the exception check and debug monitor.
 */
class OnProcessSubscriber(
    private val task : HighlightProcessTask,
    private val stMills: Long,
    private val event: String) : SingleObserver<List<DownloadedVideo>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onSuccess(t: List<DownloadedVideo>) {
        val endMills = System.currentTimeMillis() - stMills
        // Integer division truncates to whole seconds, so 2999 ms elapsed gives a cost of 2.
        val cost = endMills / 1000
        var duration: Long = 0
        for (video in t) {
            // Videos with an empty localPath add nothing to the duration total.
            if (video.localPath.isEmpty()) continue
            duration += Util.getLocalVideoDuration(video.localPath)
        }
        // Both stay null, and reach totalEnd as null, when there is no processor or no cut list.
        var cutInfoSize: Int? = null
        var cutSumDuration: Long? = null
        task.mPostRecordProcessor?.let {
            it.dataHolder?.cutInfoList?.let {
                cutInfoSize = it.size
                var sumDuration = 0L
                for (cutInfo in it) {
                    // Each cut adds its length times 1000 as a Long; for example st 2 and ed 5 add
                    // 3000.
                    sumDuration += ((cutInfo.ed - cutInfo.st) * 1000).toLong()
                }
                cutSumDuration = sumDuration
            }
        }

        task.mProcessTracker.totalEnd(
            2,
            0,
            endMills,
            duration,
            cutInfoSize,
            cutSumDuration
        )
        Util.monitor( "gsdk_replay_process_duration",0,
            mapOf("duration" to cost)
        )
        Util.debugLog("Downloaded videos: $t")
        val results = mutableListOf<ConvertResult>()
        for (video in t) {
            results.add(
                ConvertResult(
                    video.aid,
                    video.shareId,
                    video.vid,
                    video.taskId,
                    video.url,
                    video.localPath,
                    video.type,
                    video.coverUrl,
                    video.coverPath,
                    video.templateExtra,
                    video.md5
                )
            )
        }
        // Stored on the task first, so the !! on the next call reads a value just assigned.
        task.mPostProcessResult = PostProcessResult(
            task.mTaskId,
            WrapperGSDKError(0),
            results.toTypedArray()
        )
        task.onWrapperCallbackResult(
            task.mPostProcessResult!!.gsdkError,
            IProcessTask.TaskStatus.SUCCESS
        )
    }

    override fun onError(e: Throwable) {
        val endMills = System.currentTimeMillis() - stMills
        // A true return from checkTaskProcessException ends handling here, skipping every metric,
        // map update and task callback below.
        if (task.checkTaskProcessException(e as Exception, event, endMills, "roundId = " + task.mTaskId)) return
        val cost = endMills / 1000
        Util.debugLog("视频后续处理失败: $cost", e)
        // monitor
        Util.monitor("gsdk_replay_process_duration", 1,
            mapOf("duration" to cost))

        // The toast is posted to the main looper so it shows on the main thread whatever thread
        // delivers onError.
        if (ReplayManager.debug) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(
                    task.mProcessInfo?.mAppContext, "视屏后续处理失败，查看log.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Message and code feed only the debug line; the reason code and GSDK error drive the
        // tracker, progress map and callback.
        val errMsg = PostRecordProcessor.getPostProcessErrorMsg(e)
        val errCode = PostRecordProcessor.getPostProcessErrorCode(e)

        val eCode = PostRecordProcessor.getPostProcessReasonCode(e)
        val eError = PostRecordProcessor.getPostProcessGSDKError(e)

        // With a processor present, its alias leaves clientVideoInfoMap and its progress entry
        // ends up carrying eError.
        task.mPostRecordProcessor?.let {
            (HighlightManager.clientVideoInfoMap as MutableMap<String, HighlightManager.VideoItem>)
                .remove(it.dataHolder.aliasId)

            val existing: ProgressResult? =
                HighlightManager.videoProgressMap.get(it.dataHolder.aliasId)
            // A new ProgressResult is stored only when none exists; otherwise the existing one
            // keeps its place and gets the new error.
            val progressResult: ProgressResult = if (existing == null) {
                val result = ProgressResult(eError)
                HighlightManager.videoProgressMap.put(it.dataHolder.aliasId!!, result)
                result
            } else existing
            progressResult.gsdkError = eError
        }

        Util.debugMonitor(
            event, 1,
            "roundId = " + task.mTaskId + ", err code: " + errCode + " , msg = " + errMsg +", gsdkError = " + eError,
            null,
            eCode
        )

        task.mProcessTracker.totalEnd(
            2,
            eCode,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            eError
        )
        val processResult = PostProcessResult(task.mTaskId, eError)
        // 继续任务
        if (task.needToAdd()) {
            HighlightManager.executeNextHighlightTask()
        }
        task.onWrapperCallbackResult(eError)
    }
}
