/*
 * Wraps ServerData under the JSON key "data" in a response that extends BaseResponse, so Gson can
 * parse the whole reply.
 */
package com.bytedance.ttgame.module.compliance.impl.agegate.entity

import androidx.annotation.Keep

import com.bytedance.ttgame.base.BaseResponse
import com.google.gson.annotations.SerializedName

@Keep
data class ServerTimestampResponse(@SerializedName("data")
                                   val data: ServerData) : BaseResponse()
