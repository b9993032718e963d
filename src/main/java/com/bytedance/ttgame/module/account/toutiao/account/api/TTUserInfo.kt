package com.bytedance.ttgame.module.account.toutiao.account.api

/** The user logged in on the bsdk account server, with the tokens of this login. */
data class TTUserInfo(
    val userId: Long,
    val userType: Int,
    val token: String?,
    val accessToken: String?,
    val sdkOpenId: String?,
    val nickname: String?
)
