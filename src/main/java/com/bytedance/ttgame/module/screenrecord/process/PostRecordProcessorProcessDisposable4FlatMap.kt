/*
 * Runs after the cut step emits. When the data holder has injected audio, it continues with the
 * processor's mux observable over the cut and audio cut lists. Without injected audio, it emits
 * the cut list directly.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.CutInfo
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class PostRecordProcessorProcessDisposable4FlatMap(
    private val disposable: PostRecordProcessorProcessDisposable4
) :
    Function<Int, ObservableSource<out List<CutInfo>>> {
    override fun apply(it: Int): ObservableSource<out List<CutInfo>> {
        return if (disposable.processor.dataHolder.injectedAudio != null) {
            disposable.processor.createMuxListObservable(
                disposable.editor,
                disposable.processor.dataHolder.cutInfoList!!,
                disposable.processor.dataHolder.audioCutInfoList!!,
                disposable.callback
            )
        } else {
            Observable.just(disposable.processor.dataHolder.cutInfoList!!)
        }
    }
}
