/*
 * Module lifecycle hook: on init it keeps the sub-module context in a companion field and passes
 * the app context and SDK config to the registered Firebase service.
 */
package com.bytedance.ttgame.module.firebase

import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.framework.module.spi.SubModuleContext
import com.bytedance.ttgame.module.firebase.api.IFirebaseService

internal class Lifecycle : ModuleLifecycle {
    override fun onInit(subModuleContext: SubModuleContext) {
        moduleContext = subModuleContext
        (ModuleManager.getService(IFirebaseService::class.java) as FirebaseService).init(
            subModuleContext.appContext,
            subModuleContext.sdkConfig
        )
    }

    companion object {
        /**
         * Stays null until onInit runs.
         */
        @JvmField
        var moduleContext: SubModuleContext? = null
    }
}
