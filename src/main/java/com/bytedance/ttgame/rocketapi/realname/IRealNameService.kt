/*
 * Declares the real-name verification module API, with a status query and a verification flow that
 * has its own screens. Both accept nullable arguments and answer asynchronously through an
 * IAccountCallback.
 */
package com.bytedance.ttgame.rocketapi.realname

import android.app.Activity

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.rocketapi.account.IAccountCallback

interface IRealNameService: IModuleApi {
    /**
     * 查询是否已通过实名验证
     */
    fun hasVerified(activity: Activity?, callback: IAccountCallback<RealVerifyInfo>?)
    /**
     * 执行带界面的实名验证流程
     */
    fun verifyWithUI(activity: Activity?, callback: IAccountCallback<GSDKError>?)
}
