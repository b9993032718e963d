/*
 * Pairs a result code with the user info, and getCode exposes the private code to Java callers as
 * a plain getter.
 */
package com.bytedance.ttgame.channel.account

import com.bytedance.ttgame.rocketapi.account.UserInfoResult

/** A login result of the activation-code panel, posted on the EventBus: code 0 is success. */
class SdkUserInfo(private val code: Int, val userInfoResult: UserInfoResult?) {
    fun getCode(): Int = code
}
