/*
 * Holds the answer of querySdkOpenIdByUserId: the base response's fields plus data.sdk_open_id,
 * which stays null when the server leaves out data or the id.
 */
package com.bytedance.ttgame.channel.account.pojo

import com.bytedance.ttgame.sdk.module.account.pojo.BaseResponse
import com.google.gson.annotations.SerializedName

class QuerySdkOpenIdResponse : BaseResponse() {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("sdk_open_id")
        var sdkOpenId: String? = null
    }
}
