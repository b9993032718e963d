/*
 * Writes the given region into the config response's data, only when that data is present, and
 * returns the same response object.
 */
package com.bytedance.ttgame.module.screenrecord.net

import io.reactivex.functions.BiFunction

object FetchVCloudConfigCombiner :
    BiFunction<String, FetchVCloudConfigResponse, FetchVCloudConfigResponse> {
    override fun apply(
        region: String,
        response: FetchVCloudConfigResponse
    ): FetchVCloudConfigResponse {
        response.data?.region = region
        return response
    }
}
