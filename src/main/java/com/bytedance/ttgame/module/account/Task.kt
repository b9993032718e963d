/*
 * Boot task that initializes the account module by passing the module's app context to
 * `AccountInitializer`; `triggerOn` returns 1.
 */
package com.bytedance.ttgame.module.account

import androidx.annotation.Keep
import com.bytedance.ttgame.library.boot_manager.BootTask
import com.bytedance.ttgame.library.boot_manager.SubModuleContext
import gsdk.impl.account.toutiao.AccountInitializer

@Keep
class Task(context: SubModuleContext?) : BootTask(context!!) {

    override fun triggerOn(): Int {
        return 1
    }

    override fun init() {
        AccountInitializer.init(moduleContext?.appContext)
    }

}
