/*
 * Decides where the video ids come from when a recording is saved to the server. If the task's
 * highlight status is still below UPLOAD_VIDEOS, it fetches the cloud config and continues with
 * FetchVCloudConfigFunction, which uploads the video. Otherwise it emits the vids already held by
 * the processor. Its public fields are the state that FetchVCloudConfigFunction reads.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.net.VideoNet

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class SaveToServerFunction<T, R>(val processor: PostRecordProcessor,
                                          val videoNet: VideoNet,
                                          val videoPath: String,
                                          val saveToServerCallback: SaveToServerCallback) : Function<Int, ObservableSource<out List<String>>> {
    override fun apply(uploadPercent: Int): ObservableSource<out List<String>> {
        // Videos not yet uploaded: fetch the upload config first, otherwise reuse the stored vids
        return if (processor.processTask.mTaskHighlightStatus < IProcessTask.TaskHighlightProcessStatus.UPLOAD_VIDEOS) {
            VideoNet.fetchVCloudConfig(processor.processTask.mReplayTraceId).flatMap(FetchVCloudConfigFunction(this))
        } else {
            Observable.just(processor.dataHolder.vids)
        }
    }
}
