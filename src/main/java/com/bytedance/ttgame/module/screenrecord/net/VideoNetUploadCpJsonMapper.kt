/*
 * Sends the CP JSON upload request for a parameter map and chains the response handling. It picks
 * the local or the regular endpoint from the user's cut mode. It passes itself to the error
 * consumer and the flat mapper, which read its processTask and stMills.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.api.CutMode

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class VideoNetUploadCpJsonMapper(
    val net: VideoNet,
    val processTask: IProcessTask?,
    val stMills: Long
) : Function<Map<String, @JvmSuppressWildcards String>, ObservableSource<out AiBuildInfoList>> {

    override fun apply(params: Map<String, String>): ObservableSource<out AiBuildInfoList> {
        // Only CutMode.CLIENT uses the local endpoint, and every other mode uses uploadCpJson.
        val request = if (net.userConfig.cutMode == CutMode.CLIENT) {
            VideoNet.request.localUploadCpJson(params)
        } else {
            VideoNet.request.uploadCpJson(params)
        }
        // doOnError only logs request errors and lets them pass downstream. The flatMap runs only
        // on responses that arrive.
        return request.doOnError(VideoNetUploadCpJsonErrorConsumer(this))
            .flatMap(VideoNetUploadCpJsonFlatMapper(this))
    }
}
