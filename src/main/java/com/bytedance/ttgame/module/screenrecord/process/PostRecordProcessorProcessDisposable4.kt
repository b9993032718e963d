/*
 * Cuts the muxed video into clips when the CUT stage is needed and cut info exists. It then hands
 * off to the FlatMap step, which may mux injected audio into those clips. Otherwise it emits the
 * existing cut list unchanged. In CLIENT cut mode the editor's progress callback is replaced
 * before cutting begins.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class PostRecordProcessorProcessDisposable4(
    val processor: PostRecordProcessor,
    val editor: FFmpegProxy,
    val callback: IProgressableInner
) :
    Function<PostRecordProcessor.DataHolder, ObservableSource<out List<CutInfo>>> {
    override fun apply(it: PostRecordProcessor.DataHolder): ObservableSource<out List<CutInfo>> {
        // In debug mode this logs the mux file path and whether the file exists. muxFile must be
        // non-null here, or the !! throws.
        if (ReplayManager.debug) {
            Util.debugLog("cut videos")
            Util.debugLog("file path: ${processor.dataHolder.muxFile!!.absolutePath}, exists: ${processor.dataHolder.muxFile!!.exists()}")
        }

        return if (processor.needProcess(
                IProcessTask.TaskHighlightProcessStatus.CUT
            ) && processor.dataHolder.cutInfoList != null
        ) {
            //编辑提供进度和区间时间
            if (processor.userConfig.cutMode == CutMode.CLIENT) {

                // Only CLIENT mode installs this callback, tied to the holder's aliasId with 0.1f.
                // Other modes keep whatever callback the editor already has.
                editor.callback =
                    PostRecordProcessor.IProgressCallbackImpl(
                        processor.dataHolder.aliasId,
                        0.1f
                    )
            }

            // audioCutInfoList is force-unwrapped here, so it must be set whenever cutInfoList is.
            processor.createCutListObservable(
                editor,
                processor.dataHolder.cutInfoList!!,
                processor.dataHolder.audioCutInfoList!!,
                callback
            )
                .flatMap(

                    PostRecordProcessorProcessDisposable4FlatMap(
                        this
                    )
                )
        } else {
            // This branch is also taken when cutInfoList is null, so cutInfoList must be set for
            // the !! to succeed.
            Observable.just(processor.dataHolder.cutInfoList!!)//其实无需裁剪
        }
    }
}
