/*
 * Maps a video-list response queried by alias IDs into the list of ReplayVideoInfo items. Each
 * item's play URL is Base64-decoded in place before the list is emitted as a Single. A non-zero
 * code or missing data produces a PostProcessException with reason code 148. Both paths report the
 * query_video_by_alias_id monitor event with the logId.
 */
package com.bytedance.ttgame.module.screenrecord.net

import android.util.Base64
import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.ReplayVideoInfo
import com.bytedance.ttgame.module.screenrecord.net.model.FetchVideoInfoListWithAliasIdsResponse
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

object FetchVideoListWithAliasIdsMapper :
    Function<FetchVideoInfoListWithAliasIdsResponse, SingleSource<out List<ReplayVideoInfo>>> {
    override fun apply(it: FetchVideoInfoListWithAliasIdsResponse): SingleSource<out List<ReplayVideoInfo>> {
        return if (it.code == 0 && it.data != null) {
            Util.debugMonitor(event = "query_video_by_alias_id", value = 0, log="logId: ${it.logId}")

            // A null video list becomes an empty ArrayList, so a successful reply with no videos
            // emits an empty list rather than an error.
            val result = it.data?.videoList ?: ArrayList()
            result.forEach { item ->
                try {
                    // Each item is changed in place, and Kotlin's String(ByteArray) reads the
                    // decoded bytes as UTF-8.
                    val decodePlayUrl = Base64.decode(item.playUrl, Base64.DEFAULT) //解码
                    item.playUrl = String(decodePlayUrl)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            Single.just(result)
        } else {
            Util.debugMonitor(
                event = "query_video_by_alias_id", value = 1, log = "logId: ${it.logId}")
            Single.error(
                PostProcessException(
                    reasonCode = 148,
                    gsdkError = NetCommonError.toGSDKError(
                        it.code,
                        it.message,
                        it.logId
                    )
                )
            )
        }
    }
}
