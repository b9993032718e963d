/*
 * Used as a lazy initializer, it looks up the game SDK config service in ModuleManager; the result
 * may be null.
 */
package com.bytedance.ttgame.module.realname

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService

internal object GameSdkConfigServiceProvider : () -> IGameSdkConfigService? {

    override fun invoke(): IGameSdkConfigService? {
        return ModuleManager.getService(IGameSdkConfigService::class.java)
    }
}
