/*
 * Used as a lazy initializer, it looks up the Retrofit service in ModuleManager; the result may be
 * null.
 */
package com.bytedance.ttgame.module.realname

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.net.IRetrofitService

internal object RetrofitServiceProvider : () -> IRetrofitService? {

    override fun invoke(): IRetrofitService? {
        return ModuleManager.getService(IRetrofitService::class.java)
    }
}
