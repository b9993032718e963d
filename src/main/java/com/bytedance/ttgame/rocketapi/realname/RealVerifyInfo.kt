/*
 * Holds the result of a real-name status query. isVerify starts false, and reading gsdkError
 * before it is assigned throws.
 */
package com.bytedance.ttgame.rocketapi.realname

import androidx.annotation.Keep

import com.bytedance.ttgame.base.GSDKError

@Keep
class RealVerifyInfo {
    var isVerify = false
    lateinit var gsdkError: GSDKError // 错误信息
}
