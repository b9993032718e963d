/*
 * Rx step that uploads each cut's output file while fragment upload is still pending, and
 * otherwise emits the video ids already stored in the data holder. Progress restarts at 0.2, and
 * upload increments reach the callback through appendProgress.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.task.IHighlightProcessTask

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.io.File

internal class UploadVideoFunction(private val processor: PostRecordProcessor, private val callback: IProgressableInner) :
    Function<List<CutInfo>, ObservableSource<List<String>>?> {
    override fun apply(t: List<CutInfo>): ObservableSource<List<String>>? {
        return if (processor.needProcess(IProcessTask.TaskHighlightProcessStatus.UPLOAD_FRAGMENTS)) {
            // This is an exact float comparison, so progress is reset only when it is not already
            // exactly 0.2.
            if (processor.progress != 0.2f) {
                processor.setProgress(callback, 0.2f)
            }
            // vcloudConfig must be set before this step, or the !! throws. Files come from each
            // CutInfo.outPath in list order.
            processor.videoNet.uploadVideos(
                processor.dataHolder.vcloudConfig!!,
                t.map { File(it.outPath) },
                object : PostRecordProcessor.IUploadProgressCallbackImpl(0.4f, null) {
                    override fun onProgressInc(progress: Float) {
                        processor.appendProgress(this@UploadVideoFunction.callback, progress)
                    }
                },
                IProcessTask.TaskHighlightProcessStatus.UPLOAD_FRAGMENTS,
                processor.processTask as IHighlightProcessTask,
                processor
            )
        } else {
            Observable.just(processor.dataHolder.vids)
        }
    }
}
