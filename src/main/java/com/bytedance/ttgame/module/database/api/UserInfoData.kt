package com.bytedance.ttgame.module.database.api

import com.bytedance.ttgame.library.luffy.db.PrimaryKey
import com.bytedance.ttgame.library.luffy.db.TableName
import java.io.Serializable

/**
 * One account that logged in on this device, as the account server gave it. The token is stored
 * encrypted in the database (GsdkDb), and isEncrypted says whether it is now.
 */
@NeedEncryption
@TableName("user_info")
class UserInfoData(
    @PrimaryKey
    var userId: Long = 0L,
    var userType: Int = 0,
    var ttUserId: Long = 0L,
    var nickname: String? = null,
    var avatarUrl: String? = null,
    @NeedEncryption
    var token: String? = null,
    var loginTime: Long = 0L,
    var isBound: Boolean = false,
    var hasPwd: Boolean = false,
    var isVerified: Boolean = false,
    /** The client UUID the account was made with (visitors). */
    var uuid: String? = null,
    var connect_infos: MutableList<ConnectInfoData>? = null,
    @EncryptionMark
    var isEncrypted: Boolean = false
) : Serializable {
    override fun toString(): String =
        "UserInfoData(userId=$userId, userType=$userType, nickname=$nickname, loginTime=$loginTime, uuid=$uuid, connect_infos=$connect_infos)"

    companion object {
        private const val serialVersionUID = 1L
    }
}

/** A third-party account bound to a user. */
class ConnectInfoData(
    var user_type: Int = 0,
    var puid: String? = null,
    var nickname: String? = null,
    var avatar_url: String? = null
) : Serializable {
    override fun toString(): String = "ConnectInfoData(user_type=$user_type, puid=$puid)"

    companion object {
        private const val serialVersionUID = 1L
    }
}

/**
 * The SDK's open id of a channel user (for the bsdk channels, the user id as text), kept with the
 * access token it came with.
 */
@NeedEncryption
@TableName("fusion_userinfo")
class FusionUserInfoData(
    @PrimaryKey
    var channelUserId: String = "",
    var sdkOpenId: String? = null,
    @NeedEncryption
    var accessToken: String? = null,
    var loginTime: Long = 0L,
    @EncryptionMark
    var isEncrypted: Boolean = false
) : Serializable {
    override fun toString(): String = "FusionUserInfoData(channelUserId=$channelUserId, sdkOpenId=$sdkOpenId, loginTime=$loginTime)"

    companion object {
        private const val serialVersionUID = 1L
    }
}
