/*
 * One callback, given the server's code and its message text.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * Told when the server refuses the caller's token, with the server's code and the detail.
 */
interface TokenInvalidCallback {
    fun onInvalid(code: Int, msg: String)
}
