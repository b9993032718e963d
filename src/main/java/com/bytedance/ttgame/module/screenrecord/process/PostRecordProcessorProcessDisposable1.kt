/*
 * Ignores the incoming Int signal and returns the mux Observable given at construction, so muxing
 * is subscribed only after the earlier step emits.
 */
package com.bytedance.ttgame.module.screenrecord.process

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.io.File

internal class PostRecordProcessorProcessDisposable1(private val muxMp4FileObservable: Observable<File>) :
    Function<Int, ObservableSource<out File>> {
    override fun apply(it: Int): ObservableSource<out File> {
        return muxMp4FileObservable

    }
}
