/*
 * Gson response that adds a log id and optional verification data to BaseResponse's fields; either
 * may be null when the JSON lacks it.
 */
package com.bytedance.ttgame.module.realname

import androidx.annotation.Keep
import com.bytedance.ttgame.sdk.module.account.pojo.BaseResponse
import com.google.gson.annotations.SerializedName

@Keep
data class IdentityInfoResponse(
    @SerializedName("logid")
    var logid: String?,
    @SerializedName("data")
    var data: IdentityInfoData?
) : BaseResponse()
