/*
 * An RxJava step that receives the query id returned after creative-video generation is submitted.
 * Outside debug mode it first deletes the temporary cut files. It then stores the id in the shared
 * Ref. If the LOOP_QUERY stage is needed, it registers the id against the task id and polls the
 * server for the processed videos. Otherwise it emits the videos the data holder already holds.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.content.Context
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.net.VideoNet
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 提交jasonX请求
 */
internal class PostRecordProcessorGenerateCreativeVideo1(
    val processor: PostRecordProcessor,
    val dataHolder: PostRecordProcessor.DataHolder,
    val queryId: Ref.ObjectRef<String>,
    val app: Context,
    val videoNet: VideoNet,
    val callback: IProgressableInner,
    val progressPercent: Float
) : Function<String, ObservableSource<out List<DownloadedVideo>>> {
    override fun apply(it: String): ObservableSource<out List<DownloadedVideo>> {
        Util.debugLog("generateCreativeVideo queryProcessedVideos queryId = $it")
        if (!ReplayManager.debug) { // 删除裁剪临时文件
            dataHolder.cutInfoList?.forEach {
                Util.saveDeleteFile(File(it.outPath))
            }
        }

        // The id goes into the shared ObjectRef so the code that created the Ref can read it after
        // this step, and the map below reads it back from here.
        queryId.element = it

        //如果需要处理，则提交jasonX query请求
        return if (processor.needProcess(
                IProcessTask.TaskHighlightProcessStatus.LOOP_QUERY
            )
        ) {
            // The query id is paired with the task id in HighlightManager's pending map before the
            // network query starts.
            HighlightManager.addPendingHighlightQueryIdMap(
                app, mutableMapOf(
                    queryId.element!! to processor.processTask.getTaskId()
                )
            )

            videoNet.queryProcessedVideos(
                it,
                processor.processTask,
                CreativeProgressCallback(
                    this
                )
            ).toObservable()
        } else {
            // When LOOP_QUERY is not needed, no request is made and the list already stored in the
            // data holder is emitted as the single result.
            Observable.just(dataHolder.serverProcessDoneVideos)
        }


    }
}
