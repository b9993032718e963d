/*
 * Runs picture-based highlight work. Processing goes through an interceptor chain that yields the
 * downloaded videos, while the picture and key-moment queries share one pick-pictures request.
 * requestHasPicture caches a successful response in mPickPictureResponse and guards the fetch with
 * mNetWorkSemaphore, so later calls reuse the cached response instead of requesting again. Query
 * callbacks are delivered on the Android main thread.
 */
package com.bytedance.ttgame.module.screenrecord.task

import android.annotation.SuppressLint

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.QueryPictureListCallback
import com.bytedance.ttgame.module.screenrecord.interceptor.ExecuteNextTaskInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.LooperQueryInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.PickPictureIntercept
import com.bytedance.ttgame.module.screenrecord.interceptor.UploadPictureIdsInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.UploadPictureListInterceptor
import com.bytedance.ttgame.module.screenrecord.interceptor.base.RealProcessInterceptorChain
import com.bytedance.ttgame.module.screenrecord.net.PicturePickResponseData
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PictureProcessTask(config: Config, roundId: String, processConfig: ProcessConfig) :
    HighlightProcessTask(config, roundId, processConfig) {

    @SuppressLint("CheckResult")
    override fun callProcess(
        subscriber: SingleObserver<List<DownloadedVideo>>,
        progressCallback: IProgressableInner
    ) {
        // The chain runs the interceptors in list order from index 0 with this task. Success is
        // turned into the task's downloaded video list and errors are passed on, both through the
        // emitter the subscriber observes.
        Single.create<List<DownloadedVideo>> {
            val interceptors = mutableListOf<PictureProcessInterceptor>(
                PickPictureIntercept(),
                UploadPictureListInterceptor(),
            )
            interceptors.add(ExecuteNextTaskInterceptor())
            interceptors.add(UploadPictureIdsInterceptor())
            interceptors.add(LooperQueryInterceptor())
            val chain =
                RealProcessInterceptorChain(interceptors, 0, this)
            chain.proceed()
                .subscribe(ProcessSuccessConsumer(it), ProcessErrorConsumer(it))
        }.subscribe(subscriber)
    }

    @SuppressLint("CheckResult")
    fun hasPictureList(callback: QueryPictureListCallback) {
        mProcessTracker.checkPictureStart()
        requestHasPicture(object : QueryPictureListCallback {
            override fun onResult(
                gsdkError: GSDKError,
                hasPattern: Boolean,
                aliasId: String,
                pictureNameList: MutableList<String>
            ) {
                // Presence is judged by the name list, not by hasPattern. For example, a
                // successful response with an empty list reports hasPicture false, tracker value
                // "0" and code 0.
                val hasPicture =
                    pictureNameList.isNotEmpty()
                mProcessTracker.teaHLCollectionResult(
                    if (hasPicture) "1" else "0",
                    "picture"
                )
                // Code 135 marks a failed query; success gives 0 even when no picture was found.
                mProcessTracker.checkPictureEnd(
                    hasPicture,
                    if (gsdkError.isSuccess) 0 else 135,
                    gsdkError
                )
                callback.onResult(
                    gsdkError,
                    hasPicture,
                    aliasId,
                    pictureNameList
                )
            }
        })
    }

    override fun hasKeyMoment(event: String?, callback: QueryKeyMomentCallback) {
        // The key-moment check uses the same pick-pictures request. Its result passes through
        // KeyMomentPictureListCallback to KeyMomentWrapperCallback, which closes the tracker
        // started here.
        mProcessTracker.checkStart()
        val wrapperCallback = KeyMomentWrapperCallback(this, callback)
        requestHasPicture(KeyMomentPictureListCallback(wrapperCallback))
    }

    @SuppressLint("CheckResult")
    private fun requestHasPicture(callback: QueryPictureListCallback) {
        Single.just(0)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap<PicturePickResponseData> {
                // released once the response or the error arrives
                mNetWorkSemaphore.acquire()
                // The permit is held while the cache is checked, so a concurrent call waits until
                // the first response is stored and then reuses it.
                if (mPickPictureResponse != null) {
                    Single.just(mPickPictureResponse)
                } else {
                    mVideoNet.pickPictures(this)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // The cache is set before the permit is released, so a waiting call sees it.
                mPickPictureResponse = it
                mNetWorkSemaphore.release()
                val response = mPickPictureResponse!!
                callback.onResult(
                    WrapperGSDKError.toSuccess(),
                    response.matchSuccess,
                    response.aliasId,
                    response.toPictureNameList().toMutableList()
                )
            }, Consumer {
                // On failure the cache stays unset, so the next call fetches again. The error is
                // converted by PostRecordProcessor and reported with hasPattern false.
                mNetWorkSemaphore.release()
                Util.errorLog("requestHasPicture error: ", it)
                callback.onResult(PostRecordProcessor.getPostProcessGSDKError(it), false)
            })
    }

}
