/*
 * Maps a response listing other users' videos into a VideoInfoData. On code 0 with data present,
 * it copies the more-pages flag, the page token and the video list, then Base64-decodes each play
 * URL in place before emitting the result. Otherwise it emits a PostProcessException tagged 147.
 * Both branches report the query_others_video monitor event with the logId, using 0 for success
 * and 1 for failure.
 */
package com.bytedance.ttgame.module.screenrecord.net

import android.util.Base64
import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.VideoInfoData
import com.bytedance.ttgame.module.screenrecord.net.model.FetchOtherVideoInfoListResponse
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

object FetchOtherVideoListMapper :
    Function<FetchOtherVideoInfoListResponse, SingleSource<out VideoInfoData>> {
    override fun apply(it: FetchOtherVideoInfoListResponse): SingleSource<out VideoInfoData> {
        // Both conditions must hold, so a code of 0 with null data is treated as a failure rather
        // than as an empty page.
        return if (it.code == 0 && it.data != null) {
            Util.debugMonitor(event = "query_others_video", value = 0, log = "logId: ${it.logId}")

            val result = VideoInfoData()
            result.hasMore = it.data!!.hasMore
            // A null token becomes an empty string and a null list becomes an empty ArrayList, so
            // callers always get non-null values.
            result.pageToken = it.data!!.pageToken ?: ""
            result.videoInfoList = it.data!!.videoList ?: ArrayList()
            result.videoInfoList?.forEach { item ->
                try {
                    // The list items are changed in place, so the emitted objects hold decoded
                    // URLs; Kotlin's String(ByteArray) reads the bytes as UTF-8.
                    val decodePlayUrl = Base64.decode(item.playUrl, Base64.DEFAULT) //解码
                    item.playUrl = String(decodePlayUrl)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            Single.just(result)
        } else {
            Util.debugMonitor(
                event = "query_others_video", value = 1, log = "logId: ${it.logId}"
            )
            Single.error(
                PostProcessException(
                    reasonCode = 147,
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
