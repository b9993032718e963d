/*
 * Declares four dialog events with empty default bodies, so an implementer overrides only those it
 * needs.
 */
package com.bytedance.ttgame.module.rating.api

/**
 * The game's listener on the rating dialog; each event it does not override does nothing.
 */
interface IRatingViewCallback {
    fun onShow() {}

    fun onDismiss() {}

    fun onCancelBtnClick() {}

    fun onSubmitBtnClick() {}
}
