/*
 * Rx step that runs only while local editor resources still need checking. It parses the stored
 * process-info JSON into LocalEditorInfo entries, runs VEResManager.checkLocalEditorRes on them,
 * and emits the incoming cut list unchanged once the check finishes. Progress goes from 0.2 to
 * 0.4, and the increments in between reach the same callback through processor.appendProgress. On
 * success the entries are written back to dataHolder.processInfoList, which the VESDK step later
 * passes to the editor, and the task status is updated. When no work is needed, the cut list
 * passes straight through.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.LocalEditorInfo
import com.bytedance.ttgame.module.screenrecord.ProgressResult
import com.bytedance.ttgame.module.screenrecord.VEResManager
import com.bytedance.ttgame.module.screenrecord.net.JsonUtil

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

internal class DownloadEditorResFunction(
    private val processor: PostRecordProcessor,
    private val callback: IProgressableInner
) :
    Function<List<CutInfo>, ObservableSource<List<CutInfo>>?> {
    override fun apply(cutInfoList: List<CutInfo>): ObservableSource<List<CutInfo>>? {
        return if (processor.needProcess(IProcessTask.TaskHighlightProcessStatus.DOWNLOAD_LOCAL_EDITOR_RES)) {
            // Runs when apply is called, before anything subscribes to the returned Observable.
            processor.setProgress(callback, 0.2f)
            Observable.create(object : ObservableOnSubscribe<List<CutInfo>> {
                override fun subscribe(emitter: ObservableEmitter<List<CutInfo>>) {
                    val infoModeList: MutableList<LocalEditorInfo> = try {
                        JsonUtil.gson.fromJson(
                            processor.dataHolder.processInfoList,
                            object : TypeToken<List<LocalEditorInfo>>() {}.type
                        )
                    } catch (e: Exception) {
                        // Unparseable JSON yields an empty list, so the check still runs and the
                        // step can complete.
                        mutableListOf()
                    }
                    VEResManager.checkLocalEditorRes(
                        infoModeList,
                        object :
                            PostRecordProcessor.IProgressCallbackImpl(processor.dataHolder.aliasId, 0.2f) {
                            override fun onProgressInc(progress: Float) {
                                processor.appendProgress(callback, progress)
                            }

                        }).subscribe(Consumer {
                        // Stores the checked list back so later steps read it from the data
                        // holder.
                        processor.dataHolder.processInfoList = JsonUtil.gson.toJson(infoModeList)
                        processor.setProgress(callback, 0.4f)
                        // 保存本地编辑资源检测进度
                        (HighlightManager.videoProgressMap[processor.dataHolder.aliasId] as ProgressResult?)?.run {
                            progress = 0.4f
                        }
                        processor.updateTaskHighlightStatus(IProcessTask.TaskHighlightProcessStatus.DOWNLOAD_LOCAL_EDITOR_RES)
                        emitter.onNext(cutInfoList)
                        emitter.onComplete()
                    }, Consumer {
                        it.printStackTrace()
                        // tryOnError drops the error instead of throwing when the emitter is
                        // already disposed.
                        emitter.tryOnError(it)
                    })
                }
            })
        } else {
            Observable.just(cutInfoList)
        }
    }
}
