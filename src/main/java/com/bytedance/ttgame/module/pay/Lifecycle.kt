/*
 * When the pay module is initialised, it calls init on the registered pay service.
 */
package com.bytedance.ttgame.module.pay

import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import com.bytedance.ttgame.framework.module.spi.SubModuleContext
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.pay.api.IPayService

/** Starts the pay service with the game's channel config once the core is up. */
class Lifecycle : ModuleLifecycle {

    override fun onInit(subModuleContext: SubModuleContext) {
        // Nothing happens if no IPayService is registered; the cast fixes the type of the null
        // argument as String?.
        ModuleManager.getService(IPayService::class.java)?.init(subModuleContext.appContext, null as String?)
    }
}
