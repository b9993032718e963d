package com.bytedance.ttgame.module.boost.api

import android.content.Context
import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * Start-up speed-ups that patch the runtime of the device.
 */
interface IBoostService : IModuleApi {
    fun disableClassVerify(context: Context)

    fun shrinkVM(context: Context)
}
