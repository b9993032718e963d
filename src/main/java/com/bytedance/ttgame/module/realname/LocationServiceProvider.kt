/*
 * Used as a lazy initializer, it looks up the common location service in ModuleManager; the result
 * may be null.
 */
package com.bytedance.ttgame.module.realname

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService

internal object LocationServiceProvider : () -> ILocationCommonService? {

    override fun invoke(): ILocationCommonService? {
        return ModuleManager.getService(ILocationCommonService::class.java)
    }
}
