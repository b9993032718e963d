package com.bytedance.ttgame.sdk.module.core.internal

/** The SDK's error code for an account server's code. */
object ServerErrorCodeMapping {
    @JvmStatic
    fun convertServerErrorCode(serverCode: Int): Int = when (serverCode) {
        0 -> 0
        -1001 -> -101000
        -1003, -1004 -> -101001
        -3000 -> -103001
        -5000 -> -101016
        else -> -104999
    }
}
