package com.bytedance.ttgame.sdk.module.account.pojo

import com.google.gson.annotations.SerializedName

/** The frame of the account server's answers: code 0 is success. */
open class BaseResponse {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("message")
    var message: String? = null

    val isSuccess: Boolean
        get() = code == 0
}
