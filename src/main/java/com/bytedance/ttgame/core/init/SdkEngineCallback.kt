/*
 * Starts as code -1 with no device id, so a result handed over before both are set does not read
 * as success.
 */
package com.bytedance.ttgame.core.init

/**
 * What the start hands the game when the SDK is up: the device id and 0 for success.
 */
class SdkEngineCallback {
    var did: String? = null
    var code: Int = -1

    override fun toString(): String = "SdkEngineCallback(did=$did, code=$code)"
}
