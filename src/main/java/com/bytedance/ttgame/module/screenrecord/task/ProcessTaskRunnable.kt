/*
 * Starts one queued highlight task. After the pre-process check passes, it opens the total
 * tracker, rejects tasks whose source video is missing, and makes sure the recording's time range
 * is known before calling onProcess. When the range is unknown, it reads the duration
 * asynchronously and ExtractDurationCallback resumes processing.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.CutMode

import java.io.File

class ProcessTaskRunnable(val processTask: HighlightProcessTask, val event: String) :
    Runnable {
    override fun run() {
        if (!processTask.checkPreProcess(event)) {
            return
        }
        processTask.mProcessTracker.totalStart(processTask.mGpmBeginEventStatus)
        val info = processTask.mProcessInfo
        // With no process info nothing further happens, although the total tracker has already
        // been started.
        if (info != null) {
            // The file check applies only before the CUT stage and is skipped for PICTURE and
            // ACTIVITY modes. A missing file ends the task with -120006 and tracker reason 32.
            if (processTask.mTaskHighlightStatus < IProcessTask.TaskHighlightProcessStatus.CUT
                && processTask.mCutMode != CutMode.PICTURE
                && processTask.mCutMode != CutMode.ACTIVITY
                && !File(info.orgMp4Path).exists()
            ) {
                val gsdkError = WrapperGSDKError(
                    -120006,
                    msg = "No valid video."
                )
                processTask.mProcessTracker.totalEnd(
                    2,
                    32,
                    gsdkError = gsdkError
                )
                processTask.onWrapperCallbackResult(gsdkError)
                if (processTask.needToAdd()) {
                    HighlightManager.executeNextHighlightTask()
                }
                return
            }
            // Both timestamps being zero means the range was never set. orgMp4Path must be
            // non-null here, or the !! throws.
            if (info.firstTsUs == 0L && info.lastTsUs == 0L) {
                Util.debugMonitor(
                    "extract_video_duration",
                    -1,
                    msg = "roundId = ${processTask.mTaskId}"
                )
                processTask.extractVideoDuration(
                    info.orgMp4Path!!,
                    ExtractDurationCallback(info, this)
                )
            } else {
                processTask.onProcess(event)
            }
        }
    }
}
