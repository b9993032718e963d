/*
 * Shares one rating-dialog callback through a replaceable singleton; reading it before assignment
 * throws.
 */
package com.bytedance.ttgame.module.rating.api.callback

class CustomDialogManager {
    lateinit var iPraiseDialogCallback: IRatingDialogCallback

    companion object {
        var instance = CustomDialogManager()
    }
}
