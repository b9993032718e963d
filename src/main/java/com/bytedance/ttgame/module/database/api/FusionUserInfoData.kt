/*
 * Keyed by channelUserId, which cannot be null, so a record whose id was never set is stored under
 * the empty string. Only accessToken is marked for encryption, and isEncrypted records whether it
 * is encrypted at present.
 */
package com.bytedance.ttgame.module.database.api

import com.bytedance.ttgame.library.luffy.db.PrimaryKey
import com.bytedance.ttgame.library.luffy.db.TableName
import java.io.Serializable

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
    /**
     * Leaves out accessToken and isEncrypted.
     */
    override fun toString(): String = "FusionUserInfoData(channelUserId=$channelUserId, sdkOpenId=$sdkOpenId, loginTime=$loginTime)"

    companion object {
        private const val serialVersionUID = 1L
    }
}
