package com.bytedance.ttgame.sdk.module.account.pojo

import com.bytedance.ttgame.module.database.api.ConnectInfoData
import com.google.gson.annotations.SerializedName

/** The account server's answer to a login or bind: the user and the tokens of this login. */
class UserInfoResponse : BaseResponse() {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("user_id")
        var userId: Long = 0L

        @SerializedName("user_type")
        var userType: Int = 0

        @SerializedName("nickname")
        var nickname: String? = null

        @SerializedName("avatar_url")
        var avatarUrl: String? = null

        /** The token on the account (BSDK) server. */
        @SerializedName("token")
        var token: String? = null

        /** The token and open id on the game SDK (GSDK) server. */
        @SerializedName("access_token")
        var accessToken: String? = null

        @SerializedName("sdk_open_id")
        var sdkOpenId: String? = null

        @SerializedName("is_verified")
        var isVerified: Boolean = false

        @SerializedName("has_password")
        var hasPassword: Boolean = false

        @SerializedName("connect_infos")
        var connectInfos: MutableList<ConnectInfoData>? = null
    }
}
