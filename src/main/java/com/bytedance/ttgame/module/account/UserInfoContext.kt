/*
 * Reads the current user from `ITTAccountService`. When there is no user info, both methods return
 * an empty string. The user type is turned into a platform name by `ILoginPlatformUtil`, and the
 * id is `userId` as a string.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.account.toutiao.account.api.ILoginPlatformUtil
import com.bytedance.ttgame.rocketapi.account.BsdkUserInfoContext
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService

class UserInfoContext : BsdkUserInfoContext {

    override fun getUserType(): String {
        // The account service must be registered, or `!!` throws.
        val tTAccountService = ModuleManager.getService(ITTAccountService::class.java)!!
        val userInfo = tTAccountService.userInfo ?: return ""
        // This service is looked up only when a user exists, but then it must be registered.
        val loginPlatformUtil = ModuleManager.getService(ILoginPlatformUtil::class.java)!!
        return loginPlatformUtil.getPlatformNameByUserType(userInfo.userType)
    }

    override fun getUserId(): String {
        val tTAccountService = ModuleManager.getService(ITTAccountService::class.java)!!
        val userInfo = tTAccountService.userInfo ?: return ""
        return userInfo.userId.toString()
    }
}
