/*
 * Handles the result of reading a recording's duration asynchronously for a queued highlight task.
 * On success it stores the end timestamp and resumes processing. On failure it ends the task with
 * an error and may start the next queued task.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError

class ExtractDurationCallback(
    private val processInfo: IProcessTask.ProcessInfo,
    private val runnable: ProcessTaskRunnable
) : HighlightProcessTask.ExtractVideoCallback<Long> {
    override fun onResult(code: Int, duration: Long, error: Throwable?) {
        // Code 0 means success. For example, a duration of 12500 ms gives lastTsUs 12,500,000, so
        // onProcess runs with a known end time.
        if (code == 0) {
            // duration is in milliseconds, timestamps are in microseconds
            processInfo.lastTsUs = duration * 1000
            Util.debugMonitor(
                "extract_video_duration",
                0,
                msg = "roundId = ${runnable.processTask.mTaskId}, durationMs:$duration"
            )
            runnable.processTask.onProcess(runnable.event)
        } else {
            Util.debugMonitor(
                runnable.event,
                1,
                "解析视频时长有异常。",
                null,
                31
            )
            val gsdkError = WrapperGSDKError(
                -129999,
                msg = "解析视频时长有异常。"
            )
            runnable.processTask.mProcessTracker.totalEnd(
                2,
                31,
                gsdkError = gsdkError
            )
            runnable.processTask.onWrapperCallbackResult(gsdkError)
            // Only tasks for which needToAdd is true move the queue on, the same check
            // ProcessTaskRunnable makes when the video is missing.
            if (runnable.processTask.needToAdd()) {
                HighlightManager.executeNextHighlightTask()
            }
        }
    }
}
