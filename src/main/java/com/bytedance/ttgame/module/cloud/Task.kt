/*
 * Boot task that asks the cloud service to load its config. The callbacks are empty because
 * CloudService keeps the answer for fetchValue itself, and nothing else here uses the result.
 * Without a registered ICloudService the task does nothing.
 */
package com.bytedance.ttgame.module.cloud

import com.bytedance.ttgame.library.boot_manager.BootTask
import com.bytedance.ttgame.library.boot_manager.SubModuleContext
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.cloud.api.ICloudService
import com.bytedance.ttgame.module.cloud.api.ICloudServiceCallback

/** Loads the cloud config once the device id is there, so the modules read this run's values. */
class Task(context: SubModuleContext) : BootTask(context) {

    override fun triggerOn(): Int = 2

    override fun runOn(): Int = 1

    override fun init() {
        ModuleManager.getService(ICloudService::class.java)?.loadCloudInfo(object : ICloudServiceCallback {
            override fun onSuccess(result: Any?) {
            }

            override fun onFailed(result: Any?) {
            }
        })
    }
}
