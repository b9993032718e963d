/*
 * An observer for processed-video results that reports failures to the progress callback under the
 * alias id, together with the last progress held in the shared FloatRef.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.IProgressCallback
import com.bytedance.ttgame.module.screenrecord.net.ProcessedVideos

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlin.jvm.internal.Ref

class VideoProgressObserver(private val p: Ref.FloatRef,
                            private val aliasId: String,
                            private val callback: IProgressCallback?) : Observer<List<ProcessedVideos>> {
    var mD: Disposable? = null

    override fun onError(e: Throwable) {
        callback?.onResult(PostRecordProcessor.getPostProcessGSDKError(e), aliasId, p.element)
    }


    override fun onSubscribe(d: Disposable) {
        mD = d
    }

    override fun onNext(t: List<ProcessedVideos>) {
        // Disposes its own subscription on the first list, so later items and completion are not
        // delivered to it.
        this.mD?.dispose()
    }

    override fun onComplete() {
    }
}
