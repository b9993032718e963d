package com.bytedance.ttgame.sdk.module.account.api

import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo

/** The bsdk account layer as other modules see it: the logged-in user, or null. */
interface ITTAccountService : IModuleApi {
    val userInfo: TTUserInfo?
}
