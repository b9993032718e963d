/*
 * Lets account code ask whether the game is in a cloud runtime, and lets it log in through that
 * host, which reports a UserInfoResult to an account callback.
 */
package com.bytedance.ttgame.module.account.toutiao.account.api

import android.app.Activity
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.account.UserInfoResult

/** Handed in by a cloud-game host: whether the game runs there, and its login. */
interface ITTCloudGameService : IModuleApi {
    fun isCloudRuntime(): Boolean

    fun cloudGameLogin(activity: Activity?, callback: IAccountCallback<UserInfoResult>?)
}
