/*
 * Used as a lazy initializer, it looks up the core internal service in ModuleManager; the result
 * may be null.
 */
package com.bytedance.ttgame.module.realname

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService

internal object CoreServiceProvider : (() -> ICoreInternalService?) {

    override fun invoke(): ICoreInternalService? {
        return ModuleManager.getService(ICoreInternalService::class.java)
    }
}
