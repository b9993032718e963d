/*
 * Observer that delivers a received map to callback.onSuccess and then disposes its subscription,
 * so any later emissions are dropped. Errors are converted by PostRecordProcessor, passed to
 * callback.onFail and logged; completion does nothing.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.FetchMarketingCallback

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class FetchUserVideoListObserver internal constructor(private val callback: FetchMarketingCallback) :
    Observer<HashMap<String, Any>> {

    var mD: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        mD = d
    }

    override fun onNext(t: HashMap<String, Any>) {
        callback.onSuccess(t)
        // Relies on onSubscribe having stored mD; if it is still null the upstream is not
        // cancelled.
        mD?.dispose()
    }

    override fun onError(e: Throwable) {
        callback.onFail(PostRecordProcessor.getPostProcessGSDKError(e))
        Util.errorLog("fetch User Video List while parsing response", e)
    }

    override fun onComplete() {
    }

}
