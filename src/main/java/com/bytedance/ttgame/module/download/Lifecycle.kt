/*
 * Module startup hook. It stores the sub-module context in a static field and sets up the
 * registered download service with the app context and SDK config. The cast throws if the service
 * registered for IDownloadService is not a DownloadService.
 */
package com.bytedance.ttgame.module.download

import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.framework.module.spi.SubModuleContext
import com.bytedance.ttgame.module.download.api.IDownloadService

import kotlin.jvm.JvmField

class Lifecycle : ModuleLifecycle {

    override fun onInit(subModuleContext: SubModuleContext) {
        Companion.moduleContext = subModuleContext

        (ModuleManager.getService(IDownloadService::class.java) as DownloadService).apply {
            initDownloadMonitor(subModuleContext.appContext, subModuleContext.sdkConfig)
        }
    }

    companion object {
        @JvmField
        var moduleContext: SubModuleContext? = null
    }
}
