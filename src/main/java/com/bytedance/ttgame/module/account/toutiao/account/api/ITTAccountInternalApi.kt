/*
 * Stores the logged-in TTUserInfo and runs three set-up steps, initSpManager, initAuthService and
 * initPlatformDebug, each with a nullable context.
 */
package com.bytedance.ttgame.module.account.toutiao.account.api

import android.content.Context
import com.bytedance.ttgame.framework.module.spi.IModuleApi

/** The bsdk account layer's set-up and its logged-in user. */
interface ITTAccountInternalApi : IModuleApi {
    fun setTTUserInfo(ttUserInfo: TTUserInfo?)

    fun getTTUserInfo(): TTUserInfo

    fun initSpManager(context: Context?)

    fun initAuthService(context: Context?)

    fun initPlatformDebug(context: Context?)
}
