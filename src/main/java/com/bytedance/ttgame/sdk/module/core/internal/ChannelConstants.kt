package com.bytedance.ttgame.sdk.module.core.internal

import com.bytedance.ttgame.core.SdkConfig

/**
 * The game servers' base URLs. The config's gsdk_server_url and bsdk_server_url override the
 * defaults.
 */
object ChannelConstants {
    @JvmField
    var GSDK_SERVER_URL: String = "https://gsdk.game-server.example"

    @JvmField
    var BSDK_SERVER_URL: String = "https://bsdk.game-server.example"

    fun init(config: SdkConfig) {
        GSDK_SERVER_URL = config.rawConfig.optString("gsdk_server_url", GSDK_SERVER_URL).trimEnd('/')
        BSDK_SERVER_URL = config.rawConfig.optString("bsdk_server_url", BSDK_SERVER_URL).trimEnd('/')
    }
}
