/*
 * Takes the fragments made by the cut step and stores them on the processor's data holder. It then
 * moves the highlight progress and status forward and decides whether an upload is still needed.
 * If a video or fragment upload is pending, it sums the fragment sizes, fetches the cloud upload
 * config for the task's trace id and passes the fragments to the next mapping step. Otherwise it
 * emits the list unchanged.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.net.VideoNet

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.io.File

internal class ProcessCutFunction<T, R>(val processor: PostRecordProcessor, private val callback: IProgressableInner, private val editor: FFmpegProxy) : Function<List<CutInfo>, ObservableSource<out List<CutInfo>>> {

    override fun apply(cutInfoList: List<CutInfo>): ObservableSource<out List<CutInfo>> {
        processor.dataHolder.cutInfoList = cutInfoList

        //精彩集锦10%进度
        if (processor.needProcess(IProcessTask.TaskHighlightProcessStatus.CUT)) {
            // Progress is added only while the cut stage still needs processing.
            processor.appendProgress(callback, 0.1f)
        }
        processor.updateTaskHighlightStatus(IProcessTask.TaskHighlightProcessStatus.CUT)

        return if (processor.needProcess(IProcessTask.TaskHighlightProcessStatus.UPLOAD_VIDEOS)
                || processor.needProcess(IProcessTask.TaskHighlightProcessStatus.UPLOAD_FRAGMENTS)) {
            //上传到vcloud
            if (processor.userConfig.cutMode == CutMode.CLIENT) {
                // In client cut mode, the editor callback is cleared and this alias's progress
                // entry, if one exists, is set to 0.2.
                editor.callback = null
                HighlightManager.videoProgressMap[processor.dataHolder.aliasId]?.progress = 0.2f
            }
            Util.debugMonitor("fetch_auth", -1)
            // Gives the total size in bytes of all fragment output files. It sums as a Double and
            // then truncates; a missing file adds 0.
            processor.remoteFragmentsSize = cutInfoList.map { it.outPath }.toTypedArray().fold(0.0, { sum: Double, path: String -> sum + File(path).length() }).toLong()
            Util.debugLog("cutsize: " + processor.remoteFragmentsSize)
            VideoNet.fetchVCloudConfig(processor.processTask.mReplayTraceId).flatMap(PostRecordProcessorProcessDisposable5Map(this, cutInfoList))
        } else {
            Observable.just(cutInfoList)
        }
    }

}
