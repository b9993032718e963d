/*
 * A boot task that starts the screen-record service with the application context and reports "sr"
 * as the sub-process it is declared for.
 */
package com.bytedance.ttgame.module.screenrecord

import androidx.annotation.Keep

import com.bytedance.ttgame.library.boot_manager.BootTask
import com.bytedance.ttgame.library.boot_manager.SubModuleContext
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService

@Keep
class Task(context: SubModuleContext) : BootTask(context) {

    override fun init() {
        // The cast reaches the concrete init; it throws if the service is missing or of another
        // class, as does the !! on a null moduleContext.
        val api = ModuleManager.getService(IScreenRecordService::class.java)
                as ScreenRecordService
        api.init(moduleContext!!.appContext)
    }

    override fun subProcessOns(): List<String>? {
        return listOf("sr")
    }
}
