/*
 * Parses a raw JSON string into FetchMarketingResponse with the shared Gson instance and emits it
 * unchanged as a one-item Observable. It checks no response code, so judging success or failure is
 * left to the subscriber.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.net.model.FetchMarketingResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object FetchUserVideoListMapper :
    Function<String, ObservableSource<out FetchMarketingResponse>> {
    override fun apply(jsonStr: String): ObservableSource<out FetchMarketingResponse> {
        val response = JsonUtil.gson.fromJson(jsonStr, FetchMarketingResponse::class.java)
        return Observable.just(response)
    }
}
