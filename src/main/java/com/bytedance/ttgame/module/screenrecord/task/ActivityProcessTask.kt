/*
 * A highlight process task that skips the key-moment check and runs a two-step interceptor chain.
 * The chain uploads activity info and then polls through LooperQueryInterceptor. Its resulting
 * video list is delivered to the given subscriber.
 */
package com.bytedance.ttgame.module.screenrecord.task

import android.annotation.SuppressLint
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.interceptor.LooperQueryInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.UploadActivityInfoInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.RealProcessInterceptorChain
import io.reactivex.Single
import io.reactivex.SingleObserver

class ActivityProcessTask(
    config: Config,
    roundId: String,
    processConfig: ProcessConfig
) : HighlightProcessTask(config, roundId, processConfig) {
    override fun needToAdd(): Boolean {
        return false
    }

    /**
     * Answers synchronously with success, true and two empty lists, without looking at md5.
     */
    override fun hasKeyMoment(md5: String?, callback: QueryKeyMomentCallback) {
        callback.onResult(WrapperGSDKError.toSuccess(), true, ArrayList(), ArrayList())
    }

    /**
     * Suppressed because the Disposable returned by the inner subscribe is discarded.
     */
    @SuppressLint("CheckResult")
    override fun callProcess(
        subscriber: SingleObserver<List<DownloadedVideo>>,
        progressCallback: IProgressableInner
    ) {
        // Interceptors run in list order, starting at index 0, so upload always happens before
        // polling. The chain's result is narrowed to its downloaded video list.
        Single.create<List<DownloadedVideo>> { emitter ->
            RealProcessInterceptorChain<HighlightProcessTask>(
                mutableListOf(
                    UploadActivityInfoInterceptor(),
                    LooperQueryInterceptor()
                ),
                0,
                this@ActivityProcessTask
            ).proceed().subscribe(
                {
                    // This assumes the chain has filled mDownloadedVideoList. A null value makes
                    // !! throw here.
                    emitter.onSuccess(it.mDownloadedVideoList!!)
                },
                {
                    // Errors from either interceptor reach the subscriber unchanged.
                    emitter.onError(it)
                }
            )
        }.subscribe(subscriber)
    }
}
