/*
 * Rx step that renders the cut clips into one video through the VESDK editor bridge, unless the
 * LOCAL_EDITOR status needs no work, in which case the stored DownloadedVideo is emitted. It
 * installs a progress callback first. It then starts the editor with the clip paths and the
 * process-info JSON written by the resource step. Finally it maps the editor's result to a
 * DownloadedVideo that points at the rendered file and cover in resultDir. The auth values come
 * from the static sVESDKAuthParamResponseData.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.VideoType
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.io.File

internal class VESDKProcessFunction(
    private val processor: PostRecordProcessor,
    private val editor: VESDKProxyBridge,
    private val callback: IProgressableInner
) :
    Function<List<CutInfo>, ObservableSource<DownloadedVideo>> {
    override fun apply(cutInfos: List<CutInfo>): ObservableSource<DownloadedVideo> {
        val status = IProcessTask.TaskHighlightProcessStatus.LOCAL_EDITOR
        return if (processor.needProcess(status)) {
            editor.setProgressCallback(object :
                PostRecordProcessor.IProgressCallbackImpl(processor.dataHolder.aliasId, 0.6f) {
                override fun onProgressInc(progress: Float) {
                    // Once the task leaves PROCESS, each later progress tick stops the editor and
                    // reports nothing.
                    if (processor.processTask.mTaskStatus != IProcessTask.TaskStatus.PROCESS) {
                        editor.stopVeEditor()
                        return
                    }
                    processor.appendProgress(callback, progress)
                }
            })
            val templateInfoList = processor.dataHolder.keyMomentData?.templateInfoInfoList
            // Extra data comes from the last template entry, and a null or empty list gives an
            // empty string.
            val templateExtra =
                if (templateInfoList.isNullOrEmpty()) "" else templateInfoList.last().templateExtra
            // Output names are the alias id plus .mp4 and .png in the shared result directory.
            val videoPath = File(PostRecordProcessor.resultDir, processor.dataHolder.aliasId + ".mp4").absolutePath
            val coverImage = File(PostRecordProcessor.resultDir, processor.dataHolder.aliasId + ".png").absolutePath
            // App id and license are null when the static auth response is absent.
            editor.startVESDKProcess(
                debug = ReplayManager.debug,
                appId = PostRecordProcessor.sVESDKAuthParamResponseData?.veAppId,
                license = PostRecordProcessor.sVESDKAuthParamResponseData?.veLicense,
                mediaPathes = cutInfos.map {
                    it.outPath
                },
                processInfo = processor.dataHolder.processInfoList,
                videoPath = videoPath,
                coverImage = coverImage,
                task = processor.processTask as IProcessTask
            ).map(object : Function<Int, DownloadedVideo> {
                override fun apply(input: Int): DownloadedVideo {
                    // The Int the editor emits is ignored; only the known paths, ids and the ALBUM
                    // type build the result.
                    return DownloadedVideo(
                        "",
                        processor.dataHolder.aliasId ?: "",
                        processor.dataHolder.shareId ?: "",
                        "",
                        VideoType.ALBUM.ordinal,
                        videoPath,
                        processor.processTask.getTaskId(),
                        "",
                        coverImage,
                        templateExtra,
                        ""
                    )
                }
            })
        } else {
            // downloadedVideo must already be stored when this stage is skipped, or the !! throws.
            Observable.just(processor.dataHolder.downloadedVideo!!)
        }
    }
}
