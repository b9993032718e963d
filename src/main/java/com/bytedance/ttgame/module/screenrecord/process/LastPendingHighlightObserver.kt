/*
 * Receives the downloaded videos for one pending highlight query and reports them to a
 * PostProcessCallback. On success each DownloadedVideo is copied into a ConvertResult, the
 * resulting array is wrapped in a PostProcessResult under the query value looked up in queryIdMap,
 * and a monitor event is sent. On error only a debug warning and a monitor event are produced,
 * with no callback. Either way the id is then removed from HighlightManager's pending query map,
 * so it is cleared whatever the outcome.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.app.Application

import com.bytedance.ttgame.module.screenrecord.DownloadedVideo
import com.bytedance.ttgame.module.screenrecord.HighlightManager
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.ConvertResult
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.PostProcessResult
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.net.VideoNet

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

internal class LastPendingHighlightObserver(private val id: String,
                                           private val queryIdMap: Map<String, String>,
                                           private val callback: PostProcessCallback,
                                           private val app: Application,
                                           private val videoNet: VideoNet) : SingleObserver<List<DownloadedVideo>> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onSuccess(t: List<DownloadedVideo>) {
        if (ReplayManager.debug) {
            Util.debugWarning("fetchLastPendingHighlightVideos onSuccess id = ${id} , t = ${t}")
        }
        val videos = mutableListOf<ConvertResult>()
        for (video in t) {
            // Arguments are passed positionally, so their order must match the ConvertResult
            // constructor parameters.
            val convertResult = ConvertResult(
                video.aid,
                video.shareId,
                video.vid,
                video.taskId,
                video.url,
                video.localPath,
                video.type,
                video.coverUrl,
                video.coverPath,
                video.templateExtra,
                video.md5
            )
            videos.add(convertResult)
        }
        // An id with no entry in queryIdMap is still reported, under an empty query id rather than
        // failing.
        val postProcessResult = PostProcessResult(queryIdMap[id] ?: "", WrapperGSDKError.toSuccess(), videos.toTypedArray())
        callback.onResult(postProcessResult)
        // The monitor value is 0 here and 1 in onError, which is how the two outcomes are
        // distinguished in the event.
        Util.debugMonitor("fetch_last_pending_videos", 0)
        HighlightManager.removePendingHighlightQueryIdMap(app, listOf(id))
    }

    override fun onError(e: Throwable) {
        if (ReplayManager.debug) {
            Util.debugWarning("fetchLastPendingHighlightVideos onError e = ${e.message}")
        }
        Util.debugMonitor("fetch_last_pending_videos", 1)
        // The pending id is cleared on failure too, even though nothing is reported to the
        // callback.
        HighlightManager.removePendingHighlightQueryIdMap(app, listOf(id))
    }
}
