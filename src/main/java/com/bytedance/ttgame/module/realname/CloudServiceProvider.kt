/*
 * Used as a lazy initializer, it looks up the cloud config service in ModuleManager; the result
 * may be null.
 */
package com.bytedance.ttgame.module.realname

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.cloud.api.ICloudService

internal object CloudServiceProvider : () -> ICloudService? {

    override fun invoke(): ICloudService? {
        return ModuleManager.getService(ICloudService::class.java)
    }
}
