/*
 * Used as a lazy initializer, it fetches the net service from ModuleManager; the result may be
 * null.
 */
package com.bytedance.ttgame.module.realname

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.INetService

internal object NetServiceProvider : () -> INetService? {

    override fun invoke(): INetService? {
        return ModuleManager.getService(INetService::class.java)
    }
}
