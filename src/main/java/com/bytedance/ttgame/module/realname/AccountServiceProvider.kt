/*
 * Used as a lazy initializer, it fetches the account service from ModuleManager; the result may be
 * null.
 */
package com.bytedance.ttgame.module.realname

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.rocketapi.account.IAccountService

internal object AccountServiceProvider : () -> IAccountService? {

    override fun invoke(): IAccountService? {
        return ModuleManager.getService(IAccountService::class.java)
    }
}
