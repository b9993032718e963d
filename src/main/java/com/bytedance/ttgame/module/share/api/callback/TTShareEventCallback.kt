package com.bytedance.ttgame.module.share.api.callback

import com.bytedance.ttgame.module.share.api.entity.TTShareResult

/**
 * The game's listener on one share.
 */
interface TTShareEventCallback {
    fun onShareResultEvent(result: TTShareResult?)
}
