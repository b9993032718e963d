package com.bytedance.ttgame.sdk.module.account.api

import com.bytedance.ttgame.rocketapi.account.UserInfoResult

/**
 * Posted on the EventBus when the login state changes: the user (null when none) and the status
 * (80: the stored accounts were loaded at start).
 */
class LoginStatusEvent(val userInfo: UserInfoResult?, val status: Int)
