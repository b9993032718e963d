package com.bytedance.ttgame.library.boot_manager

import android.content.Context
import com.bytedance.ttgame.core.SdkConfig

/**
 * What a module's boot task or lifecycle gets from the start.
 */
class SubModuleContext(
    @JvmField val appContext: Context,
    @JvmField val sdkConfig: SdkConfig
)
