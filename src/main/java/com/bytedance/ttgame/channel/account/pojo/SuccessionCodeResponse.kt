/*
 * Holds the shared answer of saving and querying a succession code: the base response's fields
 * plus the code and its expiry. A missing expire_time leaves the expiry at 0.
 */
package com.bytedance.ttgame.channel.account.pojo

import com.bytedance.ttgame.sdk.module.account.pojo.BaseResponse
import com.google.gson.annotations.SerializedName

class SuccessionCodeResponse : BaseResponse() {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("succession_code")
        var successionCode: String? = null

        /** Seconds since the epoch. */
        @SerializedName("expire_time")
        var expireTime: Long = 0L
    }
}
