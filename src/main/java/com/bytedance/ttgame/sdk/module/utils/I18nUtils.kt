/*
 * Keeps the region that init reads from the raw SDK config; until init runs it is empty, so
 * isAmerica answers false, and volatile lets any thread see the update.
 */
package com.bytedance.ttgame.sdk.module.utils

import android.content.Context
import com.bytedance.ttgame.core.SdkConfig

/**
 * The international build's region: the config's "region", "us" for America, anything else
 * served from Singapore.
 */
object I18nUtils {
    @Volatile
    private var region: String = ""

    @JvmStatic
    fun init(context: Context, config: SdkConfig) {
        region = config.rawConfig.optString("region", "")
    }

    @JvmStatic
    fun isAmerica(): Boolean = region.equals("us", ignoreCase = true)
}
