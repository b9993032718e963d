/*
 * Supplies the account init timeout in milliseconds from the raw SDK config key
 * `gsdk_account_init_timeout`. Calling the object as a function gives the same value.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService

object InitTimeoutProvider : () -> Long {

    override operator fun invoke(): Long {
        return getTimeoutMillis()
    }

    fun getTimeoutMillis(): Long {
        val coreInternalService = ModuleManager.getService(ICoreInternalService::class.java)
        val rawConfig = coreInternalService?.sdkConfig?.rawConfig
        // The default of 5000 is used when the service, the config or the key is missing.
        return rawConfig?.optLong("gsdk_account_init_timeout", 5000L)
            ?: 5000L
    }
}
