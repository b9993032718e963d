package com.bytedance.ttgame.rocketapi

import android.content.Context
import com.bytedance.ttgame.framework.module.spi.IModuleApi

/** The SDK as the game's api sees it (Rocket). */
interface IRocketApi : IModuleApi {
    /** The channel's operator from the config: "bsdk" and "bsdkintl" are the SDK's own account channels. */
    fun getChannelOp(context: Context?): String?

    /** -1 unknown, 0 not connected, 1 mobile, 2 2G, 3 3G, 4 Wi-Fi, 5 4G. */
    fun getCurrentNetState(context: Context?): Int
}
