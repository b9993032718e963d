/*
 * Passes the first emitted video duration to an ExtractVideoCallback with code 0, then disposes
 * the subscription; an error gives code -1, duration 0 and the throwable.
 */
package com.bytedance.ttgame.module.screenrecord.task

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class VideoDurationObserver (private val callback: HighlightProcessTask.ExtractVideoCallback<Long>):
    Observer<Long> {
    var mD : Disposable? = null
    override fun onSubscribe(d: Disposable) {
        mD = d
    }

    override fun onNext(l: Long) {
        callback.onResult(0, l, null)
        // Disposal is skipped if no Disposable was stored or it is already disposed.
        if (mD == null || mD!!.isDisposed){
            return
        }
        mD!!.dispose()
    }

    override fun onError(throwable: Throwable) {
        callback.onResult(-1, 0, throwable)
    }

    override fun onComplete() {
    }

}
