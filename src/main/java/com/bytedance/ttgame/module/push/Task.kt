/*
 * A boot task that fetches the push service from ModuleManager and applies its settings with the
 * app context, logging to the SDK's logger whether or not the service is found.
 */
package com.bytedance.ttgame.module.push

import androidx.annotation.Keep
import com.bytedance.ttgame.library.boot_manager.BootTask
import com.bytedance.ttgame.library.boot_manager.SubModuleContext
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.push.api.IPushService

/**
 * Push's first boot task, at the start and in the push processes too: the push SDK's network
 * client and, in the main process, the red badge settings. PushBootTaskInitPush and
 * PushBootTaskStart wait for it.
 */
@Keep
class Task(moduleContext: SubModuleContext) : BootTask(moduleContext) {

    override fun triggerOn(): Int = 1

    /**
     * Besides the main process, the task also runs in the processes named push and pushservice.
     */
    override fun subProcessOns(): List<String> = listOf("push", "pushservice")

    override fun init() {
        // The cast allows null, but a service registered under a class other than PushService
        // throws ClassCastException.
        val pushService = ModuleManager.getService(IPushService::class.java) as PushService?
        if (pushService != null) {
            PushService.logger.v("gsdk_push_service", "initPushSettings")
            pushService.initPushSettings(moduleContext.appContext)
        } else {
            // A missing service is only logged, and the boot goes on without push settings.
            PushService.logger.v("gsdk_push_service", "can not find push service")
        }
    }
}
